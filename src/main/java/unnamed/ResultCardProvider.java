/*
 * Builds the list of promotion cards for a result screen and leaves out the card matching
 * currentCardId. It picks at most two feature cards: first card 0 when smart lock is off,
 * otherwise card 7 when real-time protect is off, then random picks between cards 2 and 3 whose
 * features are off. A usage-access permission card is placed first when currentCardId is 6 and the
 * permission is missing, and card 5 is inserted near the middle while a network is available.
 * Eligibility is read from settings and utility checks on every call, so the list follows the
 * current state.
 */
package unnamed;

import android.content.Context;

import com.fentedex.netmaster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Function: 卡片获取器
 */
public class ResultCardProvider {

    private static int initialCardId = 1;
    private int[] candidateCardIds = {2, 3};

    private SettingsManager settings;
    private final Context context;
    private static ResultCardProvider instance;

    /**
     * Lazily creates one instance with the first caller's context, kept as given; later contexts
     * are ignored.
     */
    public static ResultCardProvider getInstance(Context context) {
        if (null == instance)
            instance = new ResultCardProvider(context);
        return instance;
    }

    private ResultCardProvider(Context context) {
        this.context = context;
        settings = SettingsManager.getSettingInstance(context);
    }

    /**
     * Smart lock counts as off when the is_smartlock_open setting is missing or false.
     */
    private boolean isSmartLockDisabled() {
        return !settings.getBoolean("is_smartlock_open", false);
    }

    private boolean isRealTimeProtectDisabled() {
        return !settings.getRealTimeProtect(false);
    }

    private boolean isNetworkProtectDisabled() {
        return !AppUtils.isNetworkProtectEnabled(context);
    }

    private boolean isDeviceProtectDisabled() {
        return !AppUtils.isDeviceProtectEnabled(context);
    }

    public List<ResultCard> getResulrCardList(int currentCardId) {
        // 卡片ID的集合
        List<Integer> cardIds = new ArrayList<>();

        // smartLock 接口现有卡逻辑优先
        if (isSmartLockDisabled() && currentCardId != 0) {
            // Smart lock takes priority over real-time protect; when smart lock is off but is the
            // current card, the real-time card can still be chosen.
            cardIds.add(0);
        } else if (isRealTimeProtectDisabled() && currentCardId != 7) {
            // smartLock 打开之后，开启实时保护
            cardIds.add(7);
        }
        // 补齐两张卡位
        cardIds.addAll(pickCardIds(2 - cardIds.size(), currentCardId));

        // Example: smart lock off, current card 2 and device protect off give [0], then one pick
        // from options [3], so the ids are [0, 3].
        final int size = cardIds.size();
        // 根据卡片ID生成卡片，并添加到集合
        List<ResultCard> cardList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            cardList.add(createCard(cardIds.get(i)));
        }

        // 优先级最高的一卡
        ResultCard permissionCard = createPermissionCard(currentCardId);
        // Prepended so that the permission card is always first.
        if (null != permissionCard)
            cardList.add(0, permissionCard);

        // 优先级最低的一卡（插入中间位置）
        ResultCard lionCard = getLionAds();


        // For n cards the position is 0 when the list is empty, n/2 + 1 when n is odd and n/2 when
        // n is even; 1 card puts it at index 1, 3 cards at index 2 and 4 cards at index 2.
        if (null != lionCard) {
            // 双数卡位前排， 单数卡位居中插入， 0位置插入
            final int position = cardList.size() == 0 ? 0 : (cardList.size() % 2 == 1 ? cardList.size() / 2 + 1 : cardList.size() / 2);
            cardList.add(position, lionCard);
        }

        return cardList;
    }

    /**
     * 从Card ID集合中选取指定长度并且符合展示条件的卡片ID集合
     * <p>
     * 如果满足条件的卡片ID数量少于指定长度，则返回所有满足条件的卡片ID。
     *
     * @param size 需从集合中选取的集合长度
     * @return 汇集了满足展示条件的卡片ID集合
     */
    private List<Integer> pickCardIds(int size, int currentCardId) {
        // size is clamped to the number of eligible candidates. A random pick that duplicates an
        // earlier one is retried without counting. Candidates equal to currentCardId are left out
        // of the options.
        List<Integer> options = new ArrayList<>();

        List<Integer> pickedCardIds = new ArrayList<>();

        // 根据条件筛选可供选择的卡片ID列表
        for (int i = 0; i < candidateCardIds.length; i++) {
            if (isCardEligible(candidateCardIds[i]) && candidateCardIds[i] != currentCardId)
                options.add(candidateCardIds[i]);
        }

        // 如果可供选择的卡片数量不足指定长度，则可供选择的卡片数为最大数量
        if (size > options.size())
            size = options.size();

        // 随机选取指定长度的卡片ID列表
        for (int i = 0; i < size; i++) {
            // 随机选取一个卡片ID
            int candidateId = options.get(new Random().nextInt(options.size()));
            // Options hold distinct ids and size is at most their count, so the retries end once
            // enough distinct ids have been drawn.
            if (pickedCardIds.contains(candidateId)) {
                i--;
                continue;
            }
            // Repeats the filter already applied when options were built.
            if (isCardEligible(candidateId) && currentCardId != candidateId)
                pickedCardIds.add(candidateId);
        }
        return pickedCardIds;
    }

    /**
     * A card is eligible when the feature it promotes is currently off; ids other than 0, 7, 2 and
     * 3 are never eligible.
     */
    private boolean isCardEligible(int cardId) {
        boolean isEligible = false;
        switch (cardId) {
            case 0:
                isEligible = isSmartLockDisabled();
                break;
            case 7:
                isEligible = isRealTimeProtectDisabled();
                break;
            case 2:
                isEligible = isNetworkProtectDisabled();
                break;
            case 3:
                isEligible = isDeviceProtectDisabled();
                break;
            default:
                isEligible = false;
                break;
        }
        return isEligible;
    }

    /**
     * Fills one of four fixed card definitions, and any other id returns a ResultCard with only
     * default field values. Cards 2 and 3 are switchable, 0 and 7 are not, and only card 7 sets
     * topOffset, to 48.
     */
    private ResultCard createCard(int cardId) {
        ResultCard card = new ResultCard();
        switch (cardId) {
            case 0:
                card.cardId = 0;
                card.switchable = false;
                card.title = context.getString(R.string.setting_smartlock_name);
                card.description = context.getString(R.string.setting_smartlock_des);
                card.actionText = context.getString(R.string.open_access_btn_enable);
                card.iconText = context.getString(R.string.icon_traffic);
                card.color = context.getResources().getColor(R.color.save_result_card_color_light_blue);
                card.background = context.getResources().getDrawable(R.drawable.shape_left_ground_light_blue);
                break;
            case 7:
                card.cardId = 7;
                card.switchable = false;
                card.title = context.getString(R.string.setting_real_time_protect_name);
                card.description = context.getString(R.string.setting_real_time_protect_des);
                card.actionText = context.getString(R.string.open_access_btn_enable);
                card.iconText = context.getString(R.string.icon_screenlock_protect);
                card.color = context.getResources().getColor(R.color.save_result_card_color_real_time_protect);
                card.background = context.getResources().getDrawable(R.drawable.shape_left_ground_real_time_protect);
                card.topOffset = 48;
                break;
            case 2:
                card.cardId = 2;
                card.switchable = true;
                card.title = context.getString(R.string.speed_protect);
                card.description = context.getString(R.string.save_result_card_speed_protect_des);
                card.actionText = context.getString(R.string.open_access_btn_enable);
                card.iconText = context.getString(R.string.network_speed_icon);
                card.color = context.getResources().getColor(R.color.save_result_card_color_grass_green);
                card.background = context.getResources().getDrawable(R.drawable.shape_left_ground_grass_green);
                break;
            case 3:
                card.cardId = 3;
                card.switchable = true;
                card.title = context.getString(R.string.device_protect_dialog_title);
                card.description = context.getString(R.string.device_protect_dialog_hint);
                card.actionText = context.getString(R.string.save_result_card_device_detect);
                card.iconText = context.getString(R.string.icon_rubnet);
                card.color = context.getResources().getColor(R.color.save_result_card_color_purple);
                card.background = context.getResources().getDrawable(R.drawable.shape_left_ground_purple);
                break;
        }

        return card;
    }

    /**
     * Returns card 5 with style 0 only while a network is available; otherwise it returns null and
     * getResulrCardList inserts nothing.
     */
    public ResultCard getLionAds() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ResultCard card = new ResultCard();
            card.style = 0;
            card.cardId = 5;
            card.title = context.getString(R.string.lion_family);
            card.description = context.getString(R.string.lion_family_save_result_des);
            card.actionText = context.getString(R.string.lion_family_acrion_des);
            card.iconText = context.getString(R.string.icon_lion_family_logo);
            card.color = context.getResources().getColor(R.color.lion_family_logo_color);
            card.background = context.getResources().getDrawable(R.drawable.shape_left_ground_lion_family);
            return card;
        }
        return null;
    }

    private ResultCard createPermissionCard(int currentCardId) {
        // Produced only for current card 6 while usage-stats access is not granted; it uses style
        // 2 and sets permissionBackground rather than background.
        if (currentCardId != 6) {
            return null;
        }
        if (PermissionUtils.isUsageStatsPermissionGranted(context)) //已经打开状态查看权限
            return null;

        ResultCard card = new ResultCard();
        card.title = context.getString(R.string.firewall_system_permissions_close);
        card.description = context.getString(R.string.firewall_save_flow);
        card.actionText = context.getString(R.string.firewall_immediately_set);
        card.cardId = 6;
        card.style = 2;
        card.iconText = context.getString(R.string.icon_usage_access_logo);
        card.color = context.getResources().getColor(R.color.white);
        card.permissionBackground = context.getResources().getDrawable(R.drawable.shape_save_result_card_permissions);
        return card;
    }
}
