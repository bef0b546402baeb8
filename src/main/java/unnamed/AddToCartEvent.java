/*
 * Event that reports the name addToCart and holds a package-visible one-million BigDecimal
 * constant.
 */
package unnamed;

import java.math.BigDecimal;

public class AddToCartEvent extends EventBase<AddToCartEvent> {

    @Override
    String eventName() {
        return "addToCart";
    }

    static final BigDecimal ONE_MILLION = BigDecimal.valueOf(1000000L);
}
