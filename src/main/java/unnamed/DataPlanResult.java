package unnamed;

/**
 * Posted by DataPlanSettingActivity after a plan was saved: true when a plan amount was set.
 */
public class DataPlanResult {

    private final boolean setDataPalnSuccess;

    public DataPlanResult(boolean setDataPalnSuccess) {
        this.setDataPalnSuccess = setDataPalnSuccess;
    }

    public boolean isSetDataPalnSuccess() {
        return setDataPalnSuccess;
    }
}
