import java.util.Vector;

public class MediaRootsList extends FileBrowserBase {
    public MediaRootsList(String fileName, String scanResult) {
        this.fileName = fileName;
        this.scanResult = scanResult == null ? "" : scanResult;
        imei = readImei();
        if (imei == null || imei.length() == 0) {
            imei = AppConfig.systemProperty("com.lg.imei", "");
        }

        imei = normalizeImei(imei);
        platformInfo = readPlatformInfo();

        String listRoots = AppConfig.getProperty("LIST_ROOTS", "/," + FileScanner.defaultRoots());
        if (listRoots != null && listRoots.length() > 0) {
            rootPaths = AppConfig.split(listRoots, ",");
        }

        int timezoneOffsetHours = Config.timeZone.getRawOffset() / 3600000;
        firstZoneOffset *= timezoneOffsetHours;
        secondZoneOffset *= timezoneOffsetHours;
        thirdZoneOffset *= timezoneOffsetHours;
        fourthZoneOffset *= timezoneOffsetHours;
    }

    public final Vector listVideoRoots() {
        Vector videoRoots = new Vector();
        videoRoots.addElement("file:///Videos/");
        videoRoots.addElement("file:///Card/Videos/");
        videoRoots.addElement("file:///Public/");
        AppConfig.retainExistingPaths(videoRoots);

        if (videoRoots.size() <= 0) {
            videoRoots = defaultVideoRoots();
        }

        return AppConfig.normalizePaths(videoRoots);
    }

    public final Vector listSoundRoots() {
        Vector soundRoots = new Vector();
        soundRoots.addElement("file:///Sounds/");
        soundRoots.addElement("file:///Card/Sounds/");
        soundRoots.addElement("file:///Card/Voice records/");
        soundRoots.addElement("file:///Public/");
        AppConfig.retainExistingPaths(soundRoots);

        if (soundRoots.size() <= 0) {
            soundRoots = defaultSoundRoots();
        }

        return AppConfig.normalizePaths(soundRoots);
    }

    public final Vector listImageRoots() {
        Vector imageRoots = new Vector();
        imageRoots.addElement("file:///Images/");
        imageRoots.addElement("file:///Card/Images/");
        imageRoots.addElement("file:///Card/Pictures/");
        imageRoots.addElement("file:///Public/");
        AppConfig.retainExistingPaths(imageRoots);

        if (imageRoots.size() <= 0) {
            imageRoots = defaultImageRoots();
        }

        return AppConfig.normalizePaths(imageRoots);
    }
}
