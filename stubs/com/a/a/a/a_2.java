// Stand-in for the in-app billing service interface of the store app (bound through
// "com.android.vending.billing.InAppBillingService.BIND"). The stand-in answers unpaid, always:
// no owned purchases, and billing unavailable for prices and for buying.
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface a_2 {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    final class a_3 {
        static final int BILLING_UNAVAILABLE = 3;

        private a_3() {
        }

        /**
         * A null binder gives null, as with any bound service. A binder whose local interface is
         * an a_2 is used as it is; any other gets the unpaid answers.
         */
        public static a_2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.a.a.a.a_2");
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new a_2() {
                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                    return answer(BILLING_UNAVAILABLE);
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    return answer(BILLING_UNAVAILABLE);
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                                           String continuationToken) {
                    Bundle bundle = answer(0);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return bundle;
                }
            };
        }

        private static Bundle answer(int responseCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", responseCode);
            return bundle;
        }
    }
}
