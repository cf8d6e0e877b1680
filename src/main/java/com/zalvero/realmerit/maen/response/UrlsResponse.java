/*
 * Response for service address configuration whose data field is a plain string, together with a
 * static nested Urls type that holds the individual addresses and site values. Nothing in this
 * class turns the data string into a Urls object, so the two are filled separately. Every Urls
 * field is a string with a matching getter and setter that keep the field's underscore name, and
 * any field left unset stays null.
 */
package com.zalvero.realmerit.maen.response;

/**
 * 服务地址配置
 */
public class UrlsResponse extends BaseResponse {
    /**
     * Kept as a string rather than a Urls instance; a caller that wants the individual addresses
     * has to parse it into Urls.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created and filled on its own without an enclosing response.
     */
    public static class Urls {
        private String cdn_url;
        private String file_url;
        private String help_url;
        private String api_url;
        private String websocket_url;
        private String update_url;
        private String dashboard_url;
        private String updater_url;

        /**
         * The fields from here down hold site values and a file address rather than only service
         * endpoints.
         */
        private String hospital_name;
        private String scrm_file_url;
        /**
         * 唯一识别码
         */
        private String identifier;
        private String hospital_key;

        public String getCdn_url() {
            return cdn_url;
        }

        public void setCdn_url(String cdn_url) {
            this.cdn_url = cdn_url;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }


        public String getHelp_url() {
            return help_url;
        }

        public void setHelp_url(String help_url) {
            this.help_url = help_url;
        }

        public String getApi_url() {
            return api_url;
        }

        public void setApi_url(String api_url) {
            this.api_url = api_url;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public void setUpdate_url(String update_url) {
            this.update_url = update_url;
        }

        public String getWebsocket_url() {
            return websocket_url;
        }

        public void setWebsocket_url(String websocket_url) {
            this.websocket_url = websocket_url;
        }

        public String getDashboard_url() {
            return dashboard_url;
        }

        public void setDashboard_url(String dashboard_url) {
            this.dashboard_url = dashboard_url;
        }

        public String getUpdater_url() {
            return updater_url;
        }

        public void setUpdater_url(String updater_url) {
            this.updater_url = updater_url;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public void setHospital_name(String hospital_name) {
            this.hospital_name = hospital_name;
        }

        public String getScrm_file_url() {
            return scrm_file_url;
        }

        public void setScrm_file_url(String scrm_file_url) {
            this.scrm_file_url = scrm_file_url;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getHospital_key() {
            return hospital_key;
        }

        public void setHospital_key(String hospital_key) {
            this.hospital_key = hospital_key;
        }
    }

}
