/*
 * Result of a server check: status 0 for a free user and 1 for VIP, the expiry from the reply's
 * expire_date_ms and the product id, defaulting to 0, 0 and "".
 */
package unnamed;

public class VipStatus {
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }


    private int status = 0;
    private long expireTime = 0;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private String productId = "";
}
