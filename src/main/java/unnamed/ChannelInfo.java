package unnamed;

/**
 * The type Channel info.
 */
public class ChannelInfo {
	/**
	 * The Channel.
	 */
	private String channel;
	/**
	 * The Sub ch.
	 */
	private String subCh;

	/**
	 * Gets channel.
	 *
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * Sets channel.
	 *
	 * @param channel the channel
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Gets sub ch.
	 *
	 * @return the sub ch
	 */
	public String getSubCh() {
		return subCh;
	}

	/**
	 * Sets sub ch.
	 *
	 * @param subCh the sub ch
	 */
	public void setSubCh(String subCh) {
		this.subCh = subCh;
	}

}
