package com.evvevik.web.listener;

/**
 * Callback interface for actions coming from a web page.
 */
public interface WebCallback {

    /**
     * Sets the stock code.
     *
     * @param stockCode the stock code
     */
    void setStockCodeFromWeb(String stockCode);

    /**
     * Copies bid from its web page.
     *
     * @param stockCode       the stock code
     * @param bidPrice        the bid price
     * @param marketVolAsForm the market vol as form
     */
    void copyBidFromWeb(String stockCode, String bidPrice,
                        String marketVolAsForm);

    /**
     * Copies ask from its web page.
     *
     * @param stockCode       the stock code
     * @param askPrice        the ask price
     * @param marketVolAsForm the market vol as form
     */
    void copyAskFromWeb(String stockCode, String askPrice,
                        String marketVolAsForm);
}
