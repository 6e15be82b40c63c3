package splash;

//保存内容及上次展现时间
public class ShowTimeRecord {
    private String name = "";
    private long lastShowTime = 0;
    public String getName() {
        return name;
    }

    @Override
    public String toString(){
        return name + " [lastShowTime:]" + lastShowTime;
    }
    
    public ShowTimeRecord(String raw){
        this.name = raw;
    }
    public long getLastShowTime() {
        return lastShowTime;
    }
    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }
    
}
