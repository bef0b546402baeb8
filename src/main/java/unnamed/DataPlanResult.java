package unnamed;

/**
 * Posted by DataPlanSettingActivity after a plan was saved: true when a plan amount was set.
 */
public class DataPlanResult {

    private final boolean setDataPlanSuccess;

    public DataPlanResult(boolean setDataPlanSuccess) {
        this.setDataPlanSuccess = setDataPlanSuccess;
    }

    public boolean isSetDataPlanSuccess() {
        return setDataPlanSuccess;
    }
}
