import java.util.Vector;

// A handset's IMEI, platform, media roots and time-zone offset
public class FileBrowserBase {
    public String fileName;
    public String scanResult;
    public String imei;
    public String platformInfo;
    public Vector rootPaths = new Vector();
    // Units (ms, s, min, h), multiplied by the offset in hours
    public long firstZoneOffset = 3600000L;
    public long secondZoneOffset = 3600L;
    public long thirdZoneOffset = 60L;
    public long fourthZoneOffset = 1L;

    public String readImei() {
        return AppConfig.systemProperty("phone.imei", "");
    }

    public String normalizeImei(String text) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; text != null && i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }

    public String readPlatformInfo() {
        return AppConfig.systemProperty("microedition.platform", "");
    }

    public Vector defaultVideoRoots() {
        return existingFolders(new String[]{"Videos/"});
    }

    public Vector defaultSoundRoots() {
        return existingFolders(new String[]{"Sounds/", "Music/"});
    }

    public Vector defaultImageRoots() {
        return existingFolders(new String[]{"Images/", "Pictures/"});
    }

    // The folders that exist under the roots ("/": the top)
    private Vector existingFolders(String[] folders) {
        Vector paths = new Vector();
        for (int i = 0; i < rootPaths.size(); i++) {
            String root = ((String) rootPaths.elementAt(i)).trim();
            if (root.equals("/")) {
                root = "";
            } else if (root.length() > 0 && !root.endsWith("/")) {
                root = root + "/";
            }
            for (int j = 0; j < folders.length; j++) {
                paths.addElement("file:///" + root + folders[j]);
            }
        }
        AppConfig.retainExistingPaths(paths);
        return paths;
    }
}
