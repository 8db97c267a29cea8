/* Stand-in for the NetEase carrier quick-login SDK (not served here): the look of the carrier's login page. */
package com.netease.nis.quicklogin.helper;

public class UnifyUiConfig {
    private final String navTitle;
    private final String loginBtnText;
    private final String privacyText;

    private UnifyUiConfig(Builder builder) {
        this.navTitle = builder.navTitle;
        this.loginBtnText = builder.loginBtnText;
        this.privacyText = builder.privacyText;
    }

    public String getNavTitle() {
        return navTitle;
    }

    public String getLoginBtnText() {
        return loginBtnText;
    }

    public String getPrivacyText() {
        return privacyText;
    }

    /**
     * The stub keeps only three of the SDK builder's settings; the real Builder also sets the
     * logo, colours, sizes and other parts of the login page.
     */
    public static class Builder {
        private String navTitle;
        private String loginBtnText;
        private String privacyText;

        public Builder setNavigationTitle(String title) {
            this.navTitle = title;
            return this;
        }

        public Builder setLoginBtnText(String text) {
            this.loginBtnText = text;
            return this;
        }

        public Builder setPrivacyText(String text) {
            this.privacyText = text;
            return this;
        }

        public UnifyUiConfig build() {
            return new UnifyUiConfig(this);
        }
    }
}
