/*
 * Holds one ad's HTML and the time it was first shown, in epoch milliseconds; 0 means it has not
 * been shown yet.
 */
package splash;

//保存内容及上次展现时间
public class ShowTimeRecord {
    private String html = "";
    private long lastShowTime = 0;
    public String getHtml() {
        return html;
    }

    @Override
    public String toString(){
        return html + " [lastShowTime:]" + lastShowTime;
    }
    
    public ShowTimeRecord(String html){
        this.html = html;
    }
    public long getLastShowTime() {
        return lastShowTime;
    }
    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }
    
}
