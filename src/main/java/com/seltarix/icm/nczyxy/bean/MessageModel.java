/*
 * A plain bean that is not serializable. Its fields are filled by the setters or, for id and text
 * only, by the second constructor.
 */
package com.seltarix.icm.nczyxy.bean;

/** A row of the demo message list: title, time, content and a drawable id held as text. */
public class MessageModel {
    /**
     * id is a public long, while the constructor takes an int, which widens with no loss.
     */
    public long id;
    private String SampleText;
    private String Time;
    private String Content;
    private String Pic;

    /**
     * The empty constructor leaves every field at its default, with id at zero and each string
     * null.
     */
    public MessageModel() {
    }

    public MessageModel(int id, String text) {
        this.id = id;
        this.SampleText = text;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSampleText() {
        return SampleText;
    }

    public void setSampleText(String sampleText) {
        SampleText = sampleText;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }
}
