/*
 * Carries the values of one reading record to be sent in a request: date, reading and file
 * identifiers, and several integer type codes. It is a plain holder whose getters and setters read
 * and write the fields directly, with no checks or defaults.
 */
package com.zalvero.realmerit.maen.request;

public class ReadRecordRequest {
    /**
     * Fields are package-private, so code in this package can also set them without the setters.
     */
    String readDate;
    /**
     * Integer fields that are never set stay 0, while string fields stay null.
     */
    int readType;
    String readId;
    int fileType;
    String fileId;
    int activityType;
    int terminalType;

    int fileData;

    public String getReadDate() {
        return readDate;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getReadId() {
        return readId;
    }

    public void setReadId(String readId) {
        this.readId = readId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public int getFileData() {
        return fileData;
    }

    public void setFileData(int fileData) {
        this.fileData = fileData;
    }
}
