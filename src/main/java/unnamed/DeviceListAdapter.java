/*
 * Shows the devices found on a Wi-Fi network as list rows, leaving the log tag, SSID and online
 * state to subclasses. setData and addData fill the shared devices list, and synchronData copies a
 * stored remark and known type onto the entry with the same MAC. getView binds each row through a
 * DeviceItemHolder, which picks its text colors once from isOnline and then fills category text,
 * icon, vendor, IP and the known/stranger button. Tapping a row loads the stored DeviceBean for
 * that MAC and SSID and opens one reused DeviceInfoDialog. Its callbacks write the chosen known
 * type or remark back to the device the dialog was opened for.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.database.DeviceBean;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;
import com.fentedex.netmaster.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceListAdapter extends BaseAdapter implements DeviceInfoDialog.DeviceInfoListener {
    /**
     * Colors are resolved once from resources in the constructor, so holders can apply them
     * without looking them up again on every bind.
     */
    private final int textColor;
    private final int titleColor;
    private final int scanningColor;
    private final int offlineColor;
    /**
     * The one list behind every row; getCount, getView and synchronData all read it, and getData
     * hands out this same list rather than a copy.
     */
    final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    protected Context context;
    protected LayoutInflater inflater;
    protected DeviceInfoDialog infoDialog;
    /**
     * The device the dialog was opened for, compared by reference in the dialog callbacks to tell
     * whether its holder still shows that device.
     */
    private DeviceInfo infoDialogDevice;

    public abstract String getLogTag();

    public abstract String getSSID();

    public abstract boolean isOnline();

    public DeviceListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();
        scanningColor = res.getColor(R.color.device_scaning);
        offlineColor = res.getColor(R.color.device_offline);

        titleColor = res.getColor(R.color.result_pc_download_title_color);
        textColor = res.getColor(R.color.result_pc_download_text_color);
    }

    /**
     * Replaces the contents; a null list leaves the adapter empty, because addData skips null.
     */
    public void setData(List<DeviceInfo> deviceInfos) {
        devices.clear();
        this.addData(deviceInfos);
    }

    public void addData(List<DeviceInfo> deviceInfos) {
        if (deviceInfos != null) {
            devices.addAll(deviceInfos);
        }
    }

    public List<DeviceInfo> getData() {
        return devices;
    }

    /**
     * Matches by MAC and stops at the first matching entry; a null bean or empty MAC returns at
     * once, and the list is redrawn only when a match is found.
     */
    public void synchronData(DeviceBean dbBean) {
        if (dbBean == null || TextUtils.isEmpty(dbBean.mac)) {
            return;
        }
        for (DeviceInfo device : devices) {
            if (dbBean.mac.equals(device.mac)) {
                device.remark = dbBean.remark;
                device.knownType = dbBean.knownType;
                notifyDataSetChanged();

                break;
            }
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItemHolder holder;
        // Only a recycled view whose root id is ll_root is reused with its tagged holder; any
        // other view gets a freshly inflated row.
        if (convertView == null || convertView.getId() != R.id.ll_root) {
            convertView = inflater.inflate(R.layout.item_devices, null);
            holder = new DeviceItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceItemHolder) convertView.getTag();

        }
        // The position must lie below getCount, since it indexes the devices list directly.
        holder.fill(devices.get(position));

        return convertView;
    }

    /**
     * The dialog is created once and reused. While it is showing, further taps are ignored. A
     * refresh may rebind its holder to another device, so the device it was opened for is kept.
     */
    private void showInfoDialog(DeviceBean deviceBean, DeviceItemHolder item) {
        if (deviceBean != null) {
            if (infoDialog == null) {
                infoDialog = new DeviceInfoDialog(context);
                infoDialog.setDeviceInfoListener(this);
            }

            if (!infoDialog.isShowing()) {
                infoDialog.setData(deviceBean, getSSID());
                infoDialog.holder = item;
                infoDialogDevice = item.deviceInfo;
                infoDialog.show();
                FlurryAgent.logEvent(getLogTag() + "--设备详细");
            }
        }
    }

    public void closeInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    /**
     * Draws the icon-font glyph named by string resource textId, in the color from resource
     * colorId, into a square bitmap sized by device_icon_size and sets it on the image.
     */
    public static void setDeviceImage(Context context, ImageView deviceImage, int textId, int colorId) {
        int size = (int) context.getResources().getDimension(R.dimen.device_icon_size);
        String iconName = context.getString(textId);
        int iconColor = context.getResources().getColor(colorId);
        Bitmap bitmap = FontIconView.toBitmap(context, "squatters", iconName, size,
                iconColor);
        deviceImage.setImageBitmap(bitmap);
    }

    /**
     * Returns {title string id, icon-glyph string id, color id} for categories 0 to 7 and null for
     * any other value. For example, category 3 gives the iphone title with the apple glyph and
     * apple color. Category 4 carries zeros because fill draws a drawable for it instead of a
     * glyph.
     */
    public static final Object[] getCategoryAttribute(int category) {
        // 0:title 1:icon imgage src;2:icon color
        Object[] result = null;
        switch (category) {
            case 0:
                result = new Object[] { R.string.device_other, R.string.icon_squatters_other,
                        R.color.devides_icon_other_color };
                break;
            case 1:
                result = new Object[] { R.string.device_me, R.string.icon_squatters_my_device, R.color.devides_icon_my_color};
                break;
            case 2:
                result = new Object[] { R.string.device_macbook, R.string.icon_squatters_apple,
                        R.color.devides_icon_apple_color };
                break;
            case 3:
                result = new Object[] { R.string.device_iphone, R.string.icon_squatters_apple,
                        R.color.devides_icon_apple_color };
                break;
            case 4:
                result = new Object[] { R.string.device_windows, 0, 0 };
                break;
            case 5:
                result = new Object[] { R.string.device_android, R.string.icon_squatters_android_machine,
                        R.color.devides_icon_android_color };
                break;
            case 6:
                result = new Object[] { R.string.device_route, R.string.icon_squatters_route,
                        R.color.devides_icon_route_color };
                break;
            case 7:
                result = new Object[] { R.string.device_gateway, R.string.icon_squatters_gateway,
                        R.color.devides_icon_gateway_color };
                break;

            default:
                break;
        }

        return result;
    }
    @Override
    public void onDeviceKnownChanged(int type) {
        FlurryAgent.logEvent(getLogTag() + "--" + getKnownActionLog(type));
        if (infoDialog.holder != null && infoDialog.holder instanceof DeviceItemHolder) {
            DeviceItemHolder h = (DeviceItemHolder) infoDialog.holder;
            if (h.deviceInfo == infoDialogDevice) {
                h.setKnownType(type);
            } else if (infoDialogDevice != null) {
                infoDialogDevice.knownType = type;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDeviceRemarkSet(String remark) {
        FlurryAgent.logEvent(getLogTag() + "--修改备注名");
        if (infoDialog.holder != null && infoDialog.holder instanceof DeviceItemHolder) {
            DeviceItemHolder h = (DeviceItemHolder) infoDialog.holder;
            if (h.deviceInfo == infoDialogDevice) {
                h.setRemark(remark);
            } else if (infoDialogDevice != null) {
                infoDialogDevice.remark = remark;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds one row to one DeviceInfo and handles taps on both the row and its add button; it is
     * stored as the view tag so recycled rows keep it.
     */
    public class DeviceItemHolder implements View.OnClickListener {
        ImageView icon;
        DeviceInfo deviceInfo;
        TextView nameView;
        TextView vendorView;
        TextView ipView;
        TextView addButton;
        TextView categoryView;
        /**
         * Zero means use the category color. Offline rows set it to the scanning color resource
         * id, so fill draws every glyph in that color instead.
         */
        int overrideColor = 0;
        View itemView;

        public DeviceItemHolder(View view) {
            itemView = view;
            icon = (ImageView) view.findViewById(R.id.deviceimg);
            ipView = (TextView) view.findViewById(R.id.ip);
            nameView = (TextView) view.findViewById(R.id.name);
            vendorView = (TextView) view.findViewById(R.id.vendor);
            addButton = (TextView) view.findViewById(R.id.add);
            categoryView = (TextView) view.findViewById(R.id.deviceCategory);

            addButton.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // Colors are fixed when the row is inflated, so a recycled row keeps the online or
            // offline colors it was created with.
            if(isOnline()) {
                nameView.setTextColor(textColor);
                ipView.setTextColor(textColor);
                categoryView.setTextColor(titleColor);
                vendorView.setTextColor(titleColor);
            } else {
                overrideColor = R.color.device_scaning;
                this.nameView.setTextColor(scanningColor);
                this.ipView.setTextColor(scanningColor);
                this.categoryView.setTextColor(scanningColor);
                this.vendorView.setTextColor(scanningColor);
            }
        }

        /**
         * The category text prefers the remark, then the device's custom category name, then the
         * category title. For example, an empty remark and empty custom name on category 5 shows
         * the android title.
         */
        public void setRemark(String remark) {
            if (deviceInfo != null) {
                deviceInfo.remark = remark;
                if (TextUtils.isEmpty(remark)) {
                    String customName = deviceInfo.getCustomCategoryName();
                    if (TextUtils.isEmpty(customName)) {
                        categoryView.setText(getCategoryName(deviceInfo.category));
                    } else {
                        categoryView.setText(customName);
                    }
                } else {
                    categoryView.setText(deviceInfo.remark);
                }
            }
        }

        public void setKnownType(int type) {
            if (deviceInfo != null) {
                deviceInfo.knownType = type;
                updateKnown();
            }
        }

        /**
         * Category 1 (the device_me category) never shows the button. Otherwise knownType 1 gives
         * the green known look, and every other value, including 2, gives the orange stranger
         * look.
         */
        public void updateKnown() {
            if (deviceInfo != null) {
                if (deviceInfo.category == 1) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    if (deviceInfo.knownType == 1) {
                        addButton.setBackgroundResource(R.drawable.selector_btn_green);
                        addButton.setText(R.string.device_know);
                    } else {
                        addButton.setBackgroundResource(R.drawable.selector_orange_btn);
                        addButton.setText(R.string.device_strange);
                    }
                }
            }
        }

        /**
         * A null device hides the row instead of clearing its views, so the row's previous text
         * stays underneath.
         */
        public void fill(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            if (deviceInfo != null) {
                itemView.setVisibility(View.VISIBLE);
                Object[] attr = getCategoryAttribute(deviceInfo.category);
                // A category outside 0 to 7 has no attributes, so the row gets empty category text
                // and no icon.
                if (attr != null) {
                    if (TextUtils.isEmpty(deviceInfo.remark)) {
                        String customName = this.deviceInfo.getCustomCategoryName();
                        if (TextUtils.isEmpty(customName)) {
                            categoryView.setText(context.getString((int) attr[0]));
                        } else {
                            categoryView.setText(customName);
                        }
                    } else {
                        categoryView.setText(deviceInfo.remark);
                    }

                    // The windows category uses fixed drawables, online or scanning, because its
                    // attribute entry has no glyph.
                    if (deviceInfo.category == 4) {
                        int id = isOnline() ? R.drawable.windows : R.drawable.windows_scanning;
                        icon.setImageDrawable(context.getResources().getDrawable(id));
                    } else {
                        setDeviceImage(context, icon, (int) attr[1], overrideColor > 0 ? overrideColor : (int) attr[2]);
                    }
                } else {
                    this.categoryView.setText("");
                    icon.setImageDrawable(null);
                }

                // Vendor text is cleaned before display: one maker substring swaps the whole
                // string for a shorter brand name, then each word in
                // DeviceVendorTable.removableWords is deleted wherever it occurs. The result is
                // trimmed and shown in parentheses. A null vendor shows nothing.
                String vendor = deviceInfo.vendor;
                if (vendor != null) {
                    if (vendor.contains("Yulong")) {
                        vendor = "Coolpad";
                    }
                    String[] dels = DeviceVendorTable.removableWords;
                    for (String del : dels) {
                        if (vendor.contains(del)) {
                            vendor = vendor.replace(del, "");
                        }
                    }
                }
                if (vendor != null) {
                    vendor = vendor.trim();
                    vendorView.setText("(" + vendor + ")");
                } else {
                    vendorView.setText("");
                }

                ipView.setText(deviceInfo.ip);
                // The category 1 row is disabled and shows no name; all other rows show
                // getDisplayName.
                if (deviceInfo.category == 1) {
                    itemView.setEnabled(false);
                    nameView.setText("");
                } else {
                    itemView.setEnabled(true);
                    nameView.setText(deviceInfo.getDisplayName());

                }
                updateKnown();

            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Toggles between known (1) and stranger (0), and changes the in-memory value and
                // button only after the database write reports success. A device with knownType 2
                // becomes 1 on a tap.
                case R.id.add:
                    if (deviceInfo != null) {
                        if (1 != deviceInfo.category) {

                            if (deviceInfo.knownType != 1) {
                                if (DeviceDatabase.getInstance(context).setDeviceKnow(deviceInfo.mac, 1)) {
                                    deviceInfo.knownType = 1;
                                    updateKnown();
                                }

                            } else {
                                if (DeviceDatabase.getInstance(context).setDeviceKnow(deviceInfo.mac, 0)) {
                                    deviceInfo.knownType = 0;
                                    updateKnown();
                                }
                            }
                        }
                    }
                    break;

                case R.id.ll_root:// DeviceItem
                    if (null != deviceInfo) {
                        DeviceDatabase db = DeviceDatabase.getInstance(context);
                        // The stored record is looked up by MAC within the current SSID. The
                        // in-memory extra is copied onto it, so the dialog shows both. With no
                        // stored record, no dialog opens.
                        DeviceBean deviceBean = db.queryDeviceBean(deviceInfo.mac, getSSID());
                        if (deviceBean != null) {
                            deviceBean.extra = deviceInfo.extra;
                            showInfoDialog(deviceBean, this);
                        }
                    }
                    break;
            }

        }

    }


    /**
     * Maps known types 1, 0 and 2 to fixed event labels; any other value gives an empty label, so
     * the logged event ends in the separator.
     */
    public static String getKnownActionLog(int type) {
        String log = "";
        switch (type) {
            case 1:
                log = "变成熟悉";
                break;
            case 0:
                log =  "变成陌生";
                break;
            case 2:
                log =  "加入黑名單";
                break;

            default:
                break;
        }

        return log;
    }

    /**
     * Gives the same title ids as element 0 of getCategoryAttribute for categories 0 to 7, and
     * falls back to device_other for any other value.
     */
    public static final int getCategoryName(int category) {
        int nameId = R.string.device_other;
        switch (category) {
            case 0:
                nameId =  R.string.device_other;
                break;
            case 1:
                nameId =  R.string.device_me;
                break;
            case 2:
                nameId =  R.string.device_macbook;
                break;
            case 3:
                nameId =  R.string.device_iphone;
                break;
            case 5:
                nameId =  R.string.device_android;
                break;
            case 4:
                nameId =  R.string.device_windows;
                break;
            case 6:
                nameId =  R.string.device_route;
                break;
            case 7:
                nameId =  R.string.device_gateway;
                break;

            default:
                break;
        }

        return nameId;
    }
}
