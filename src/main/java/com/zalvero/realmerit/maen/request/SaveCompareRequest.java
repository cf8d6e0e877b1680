/*
 * Carries one comparison record to save: its owner identifiers, modify date, title, path and a
 * nested list of model entries. Each inner list is one group of ModelInfo items, each pairing a
 * model id with an integer state.
 */
package com.zalvero.realmerit.maen.request;

import java.util.List;

public class SaveCompareRequest {

    private String keyUid;
    private String customId;
    private String modifyDate;
    private String title;
    /**
     * Outer list holds the groups and inner lists hold the models of each group; the list is
     * stored as given, and an unset list stays null.
     */
    private List<List<ModelInfo>> modelsList;
    private String path;

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<List<ModelInfo>> getModelsList() {
        return modelsList;
    }

    public void setModelsList(List<List<ModelInfo>> modelsList) {
        this.modelsList = modelsList;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getKeyUid() {
        return keyUid;
    }

    public void setKeyUid(String keyUid) {
        this.keyUid = keyUid;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * Static nested, so entries can be created without an enclosing request.
     */
    public static class ModelInfo{
        private String modelId;
        /**
         * Stays 0 when never set.
         */
        private int modelState;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public int getModelState() {
            return modelState;
        }

        public void setModelState(int modelState) {
            this.modelState = modelState;
        }
    }
}
