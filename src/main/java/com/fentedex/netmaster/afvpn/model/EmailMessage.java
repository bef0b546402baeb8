package com.fentedex.netmaster.afvpn.model;

/**
 * Support mail body for a VIP problem. infoComplete is set once the user id needed to look the
 * purchase up is known.
 */
public class EmailMessage {
    private String content = "";
    private boolean infoComplete = false;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isInfoComplete() {
        return infoComplete;
    }

    public void setInfoComplete(boolean infoComplete) {
        this.infoComplete = infoComplete;
    }
}
