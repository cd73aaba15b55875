/*
 * Builds URLs for the forum's H5 help and fate pages from a base host chosen once at construction.
 * It reads the static flag in ApiUrls, so that flag must be set before construction. With the flag
 * on, the stored debug mode picks devh5, qah5, preh5 or h5 for modes 0 to 3, and any other value
 * falls back to h5.
 */
package app.api;

import android.content.Context;

import app.util.AppPrefs;

public class H5Urls {

    public H5Urls(Context context) {

        if (ApiUrls.isDebugEnabled()) {
            // The stored debug mode selects the H5 environment
            switch (AppPrefs.getDebugMode(context)) {
                case 0:
                    h5BaseUrl = "http://devh5.sns.forum.example";
                    break;
                case 1:
                    h5BaseUrl = "http://qah5.sns.forum.example";
                    break;
                case 2:
                    h5BaseUrl = "http://preh5.sns.forum.example";
                    break;
                case 3:
                    h5BaseUrl = "http://h5.sns.forum.example";
                    break;
                default:
                    h5BaseUrl = "http://h5.sns.forum.example";
                    break;
            }
        } else {
            h5BaseUrl = "http://h5.sns.forum.example";
        }
    }

    /**
     * The constructor always overwrites this, because the initializer runs before the constructor
     * body.
     */
    private String h5BaseUrl = "http://h5.sns.forum.example";

    public String pointRuleUrl() {
        return h5BaseUrl + "/help/pointrule";
    }

    public String gradeExplainUrl() {
        return h5BaseUrl + "/help/gradeexplain";
    }

    public String helpExplainUrl() {
        return h5BaseUrl + "/help/helpexplain";
    }

    public String fateMainUrl() {
        return h5BaseUrl + "/forum/fate/main";
    }
}
