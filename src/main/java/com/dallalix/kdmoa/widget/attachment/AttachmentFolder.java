/*
 * Groups Attachment entries under a directory path and a display name, with dir null for groups
 * that are not real directories. getAttachments returns the live list, so callers clear and refill
 * it in place.
 */
package com.dallalix.kdmoa.widget.attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务态组织结构
 * <p/>
 */


public class AttachmentFolder {


    private String dir;
    private String name;
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * @param dir  目录不存在为null
     * @param name
     */
    public AttachmentFolder(String dir, String name) {
        super();
        this.dir = dir;
        this.name = name;
    }

    public void setAttachments(List<Attachment> attachments) {
        // Replaces the list reference; getAttachments then returns this new list.
        this.attachments = attachments;
    }

    public void addAttachment(String attachmentPath) {
        Attachment att = new Attachment(attachmentPath);
        attachments.add(att);
    }

    public void addAttachment(Attachment att) {
        attachments.add(att);
    }

    public void addAttachment(String attachmentPath, int index) {
        Attachment att = new Attachment(attachmentPath);
        // Inserts and shifts later entries; the index must be between 0 and the size, or List.add
        // throws IndexOutOfBoundsException.
        attachments.add(index, att);
    }

    public int getImageCount() {
        // Counts every entry, including any with a null url.
        return attachments.size();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachmentFolder that = (AttachmentFolder) o;

        // Two distinct folders are equal only when both dirs are non-null and equal; a folder with
        // a null dir is equal only to itself.
        if (that.dir != null && dir != null) {
            return (dir.equals(that.dir));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null dir hashes to 0, which stays consistent with equals.
        return (dir != null ? dir.hashCode() : 0);
    }

    public Attachment getFirstAttachment() {
        // Returns the first entry with a non-null url, or null when there is none.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getUrl() != null) {
                return attachments.get(i);
            }
        }
        return null;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

}
