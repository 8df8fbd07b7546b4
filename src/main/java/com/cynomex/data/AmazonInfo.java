/*
 * Holds the song, artist, image, price, buy link and ASIN details for one track, using overloaded
 * methods that share a name for reading and writing each field. copy produces a separate object
 * with the same field values. Since all fields are Strings, which cannot change, the copy is fully
 * independent of the original.
 */
package com.cynomex.data;

// Data object
public class AmazonInfo {

    private String _artistName;
    private String _songName;
    private String _songImgSmall;
    private String _songImgMedium;
    private String _songImgLarge;
    private String _buyurl;
    private String _asin;
    private String _price;

    public AmazonInfo() {
    }

    /**
     * The song and artist getters return "" when their field is null; the other getters can return
     * null.
     */
    public String songName() {
        return _songName == null ? "" : _songName;
    }

    public void songName(String aName) {
        _songName = aName;
    }

    public String artistName() {
        return _artistName == null ? "" : _artistName;
    }

    public void artistName(String aName) {
        _artistName = aName;
    }

    public String songImgSmall() {
        return _songImgSmall;
    }

    public void songImgSmall(String aImgUrl) {
        _songImgSmall = aImgUrl;
    }

    public String songImgMedium() {
        return _songImgMedium;
    }

    public void songImgMedium(String aImgUrl) {
        _songImgMedium = aImgUrl;
    }

    public String songImgLarge() {
        return _songImgLarge;
    }

    public void songImgLarge(String aImgUrl) {
        _songImgLarge = aImgUrl;
    }

    public String price() {
        return _price;
    }

    public void price(String value) {
        _price = value;
    }

    public String buyURL() {
        return _buyurl;
    }

    public void buyURL(String aURL) {
        _buyurl = aURL;
    }

    public String ASIN() {
        return _asin;
    }

    public void ASIN(String aASIN) {
        _asin = aASIN;
    }

    /**
     * Fields are copied one by one, so a field added to this class must also be added here, or
     * copies will leave it null.
     */
    public AmazonInfo copy() {
        AmazonInfo newObj = new AmazonInfo();

        newObj._songName = _songName;
        newObj._artistName = _artistName;

        newObj._songImgSmall = _songImgSmall;
        newObj._songImgMedium = _songImgMedium;
        newObj._songImgLarge = _songImgLarge;

        newObj._price = _price;
        newObj._buyurl = _buyurl;
        newObj._asin = _asin;

        return newObj;
    }
}
