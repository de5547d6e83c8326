/*
 * Flat holder of integer and string settings, all exposed as public fields.
 */
package torronia.anime.girl.gson;

public class GSonSetting {

    public int ok;
    public int levelCategory;
    public int levelPicsSfw;
    public int levelPicsSketchy;
    public int levelADBn;
    public int ioBnHint;
    public int ioBnAdmob;
    public int ioBnAmazon;
    public int bnAmazonTime;
    public int ioRateUsDialog;
    public int maxUpdateVersion;
    public int ioUnlock;
    public int unlockTime;
    public int ioPub;
    public String bnAdmobApp;
    public String bnAdmob;
    public String bnAmazon;
    public String contactEmail;
    public String updatePackage;
    public String updateMessage;

    /**
     * Most numbers start at zero, but ioUnlock starts at -1 and unlockTime at 10000.
     */
    public GSonSetting () {
        ok = 0;
        levelCategory = 0;
        levelPicsSfw = 0;
        levelPicsSketchy = 0;
        levelADBn = 0;
        ioBnHint = 0;
        ioBnAdmob = 0;
        ioBnAmazon = 0;
        bnAmazonTime = 0;
        ioRateUsDialog = 0;
        maxUpdateVersion = 0;
        ioUnlock = -1;
        unlockTime = 10000;
        ioPub = 0;
        // Only contactEmail gets an empty string; the other five string fields stay null until
        // set.
        contactEmail = "";
    }
}
