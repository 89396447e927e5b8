/*
 * Describes one file attached to a task: ids, name, path, creation time, extension, category,
 * note, uploader, size and a system tag. The fields are protected, so subclasses can reach them
 * directly. Each setter stores the given reference and each getter returns it unchanged.
 */
package com.dallalix.kdmoa.bean.bpm;

import java.util.Date;

public class TaskAttach {

    protected String fileId;            //文件ID
    /**
     * This numeric type id is kept apart from the textual fileType field below; the two are not
     * tied together here.
     */
    protected Long typeId;              //文件类型
    protected String fileName;          //文件名称
    protected String filePath;          //文件路径
    /**
     * getCreatetime returns this same Date object, so a caller that mutates it also changes this
     * attachment.
     */
    protected Date createtime;        //创建时间
    protected String ext;               //文件后缀
    protected String fileType;          //文件类型，（图片，文档，Excel，PPT 等等）
    protected String note;              //备注
    protected String creator;           //上传人
    /**
     * This is a boxed Long, so it is null rather than 0 until a size is set.
     */
    protected Long totalBytes;        //文件大小
    /**
     * This field has no comment, and its accepted values are not defined in this class.
     */
    protected String systemTag;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public String getSystemTag() {
        return systemTag;
    }

    public void setSystemTag(String systemTag) {
        this.systemTag = systemTag;
    }
}
