package unnamed;

import com.fentedex.netmaster.beans.DataPlanBean;

/**
 * Posted on the local EventBus by DataPlanFragment when the data plan figures change, so that the
 * Wi-Fi page's tools row shows them too.
 */
public class DataPlanHolder {

    private final DataPlanBean dataPlan;

    public DataPlanHolder(DataPlanBean dataPlan) {
        this.dataPlan = dataPlan;
    }

    public DataPlanBean getDataPlan() {
        return dataPlan;
    }
}
