import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// File helpers over JSR-75 FileConnection.
public class FileScanner {
    // Comma-separated ("c/,e/")
    public static String defaultRoots() {
        StringBuffer roots = new StringBuffer();
        try {
            for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
                roots.append(roots.length() > 0 ? "," : "").append(e.nextElement());
            }
        } catch (Exception e) {
            AppConfig.log("defaultRoots(): " + e);
        }
        return roots.toString();
    }

    // -1 when it can't be read
    public static long fileSize(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path, Connector.READ);
            return fc.exists() ? fc.fileSize() : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            try { if (fc != null) fc.close(); } catch (IOException e) { }
        }
    }

    public static void copyFile(String path, OutputStream out) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
        InputStream in = null;
        try {
            in = fc.openInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (in != null) in.close();
            fc.close();
        }
    }

    // Files, not folders
    public static Vector listFiles(String folder) {
        Vector names = new Vector();
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(folder, Connector.READ);
            for (Enumeration e = fc.list(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                if (!name.endsWith("/"))
                    names.addElement(name);
            }
        } catch (Exception e) {
            AppConfig.log("listFiles(" + folder + "): " + e);
        } finally {
            try { if (fc != null) fc.close(); } catch (IOException e) { }
        }
        return names;
    }

    public static void fill(ItemRecord r, String name, String phone, byte record, int listType, int listIndex) {
        r.name = name == null ? "" : name;
        r.code = phone == null ? "" : phone;
        r.kind = record;
        r.key = listType + "-" + listIndex;
    }
}
