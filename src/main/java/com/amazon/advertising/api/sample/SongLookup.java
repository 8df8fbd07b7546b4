/*
 * Runs an Amazon catalog search for a song off the UI thread and hands the parsed results back to
 * the calling screen. onPreExecute shows a progress dialog, doInBackground builds and signs an
 * ItemSearch request and has the feed parser fetch and parse it, and onPostExecute passes the list
 * to the screen and then dismisses the dialog.
 */
package com.amazon.advertising.api.sample;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynomex.RadioPup;
import com.cynomex.data.AmazonInfo;
import com.cynomex.modules.AmazonBuyList;
import com.cynomex.parser.RadioPupFeedParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SongLookup extends AsyncTask<String, Void, List<AmazonInfo>> {
    private static final String ENDPOINT = "ecs.amazonaws.com";
    private static final String ITEM_ID = "0545010225";
    private AmazonBuyList mainContext;
    ProgressDialog dialog;
    private RadioPupFeedParser parser;
    /**
     * Set only when the parser returns no list; otherwise it keeps the int default of 0.
     */
    private int errCode;
    
    public SongLookup(AmazonBuyList context) {
        this.mainContext = context;
    }
    
    @Override
 	protected void onPreExecute() {
        this.dialog = ProgressDialog.show(this.mainContext, "", "Loading data. Please wait...");
    }
    
    @Override
    protected List<AmazonInfo> doInBackground(String... params) {
    	    	
    	SignedRequestsHelper helper;
		try {
			// If creating the helper throws, the task returns null, so onPostExecute passes null
			// to updateResults.
			helper = SignedRequestsHelper.getInstance(ENDPOINT, "", "");
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

        /*
         * Search the Amazon Catalog
         */

        System.out.println("Map form example:");
        Map<String, String> mapParams = new HashMap<String, String>();

        mapParams.put("Service", "AWSECommerceService");
        mapParams.put("Version", "2009-03-31");
        mapParams.put("Operation", "ItemSearch");
        mapParams.put("AssociateTag", "YOUR_ASSOCIATE_TAG");
        // Needs at least two parameters, or the background thread throws
        // ArrayIndexOutOfBoundsException; for example "a" and "b" give the keywords "a b".
        mapParams.put("Keywords", params[0] + " " + params[1]);
        mapParams.put("SearchIndex", "DigitalMusic");
        mapParams.put("ResponseGroup", "Images,ItemAttributes,OfferSummary");
        String signedURI = helper.sign(mapParams);

        // The cast throws ClassCastException if the screen's application object is not a RadioPup.
        this.parser = new RadioPupFeedParser(signedURI, (RadioPup)this.mainContext.getApplication());
        List<AmazonInfo> amazonInfos = parser.parseAmazonSongData();
        if (amazonInfos == null) {
        	this.errCode = parser.getErrorCode();
        }
        return amazonInfos;
    }

    private static String fetchTitle(String formattedURI) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(formattedURI);
            doc.getElementsByTagName("Title");
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected void onPostExecute(List<AmazonInfo> amazonSongData) {
    	// The list may be null here when signing or parsing failed.
    	this.mainContext.updateResults(amazonSongData);
        // The null check covers the case where onPreExecute never created a dialog.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
    
}
