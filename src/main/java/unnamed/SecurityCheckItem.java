package unnamed;

/**
 * One row of the security check list. isFinish: -1 not started, 9 running, 0 found a problem,
 * 1 safe (other positive codes come from the checks themselves).
 */
public class SecurityCheckItem {

    private String name;
    private boolean safe;
    private boolean isTesting;
    private int isFinish = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public boolean isTesting() {
        return isTesting;
    }

    public void setIsTesting(boolean isTesting) {
        this.isTesting = isTesting;
    }

    public int isFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }
}
