package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cynomex.R;

import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * Shows the HTML "what's new" text with list support; OK returns the action "dialog_whats_new".
 */
public class WhatsNewDialog extends Activity {
	private String action = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getExtras();
		setContentView(R.layout.whats_new_dialog);
		//go ahead and setup the menu
		TextView text = findViewById(R.id.whats_ok_textview);
		
		// Tags that Html does not handle itself, such as ul, ol and li, are passed to
		// ListTagHandler; this is what turns them into bullets and numbers.
		text.setText(Html.fromHtml(getString(R.string.whats_new_string),  
	        null, new ListTagHandler()));
		Button okBtn = findViewById(R.id.whats_ok_button);
		okBtn.setOnClickListener(this.okListen);		
	}
	
	View.OnClickListener okListen = new View.OnClickListener(){ 
		@Override
		public void onClick(View v) {
			respondOkClick(v.getId());
		}
	};
	
	View.OnClickListener noListen = new View.OnClickListener(){ 
		@Override
		public void onClick(View v) {
			respondNoClick(v.getId());
		}
	};
	
	private void respondOkClick(int id){
		setResult(RESULT_OK, new Intent().setAction("dialog_whats_new"));
		finish();
	}
	
    /**
     * A cancel result carries the current action, which is the empty string unless it is set.
     */
    protected void respondNoClick(int id){
        setResult(RESULT_CANCELED, new Intent().setAction(action));
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets a cancel result; returning false leaves the event unconsumed.
        if ( keyCode == KeyEvent.KEYCODE_BACK ){
            setResult(RESULT_CANCELED, new Intent().setAction(action));
        }
       return false;
    }
    
    //private class for handling list items to allow nesting
    public class ListTagHandler implements Html.TagHandler {

        // Keeps track of open lists (ol, ul, dd). The first element is the outermost
        // list and the last element is the most nested list.
        Vector<String> m_parents=new Vector<String>();

        // Number of the current item in an ordered list; reset whenever a list opens or closes.
        private int m_index=0;

        public ListTagHandler() {
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, 
            XMLReader xmlReader) {
            // List tags update the nesting stack; a closing li formats the finished item.
            if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
                if (opening) {
                    m_parents.add(tag);
                } else
                {
                    m_parents.remove(tag);
                }
                m_index=0;
            } else if (tag.equals("li") && !opening) {
                handleListTag(output);
            }
        }

        /**
         * Applies a BulletSpan to the last line for unordered lists, or prefixes the
         * item number and applies a leading margin for ordered lists.
         * @param output Editable to apply the span to
         */
        private void handleListTag(Editable output) {
            // An li must sit inside a ul, ol or dd; with no open list, lastElement throws. A dd as
            // the innermost list adds no formatting.
            if (m_parents.lastElement().equals("ul")) {
                output.append("\n");
                String[] lines = output.toString().split("\n");
                int lastIndex = lines.length - 1;
                // For example, "Intro\nItem" plus "\n" has length 11, and split drops the trailing
                // empty piece, leaving "Item" (4). Then start = 11 - 4 - 1 = 6, the index of the
                // 'I'.
                int start = output.length() - lines[lastIndex].length() - 1;
                // The gap grows by 15 per open list, so two nested levels give 30.
                output.setSpan(new BulletSpan(15 * m_parents.size()), start, output.length(), 0);
            } else if (m_parents.lastElement().equals("ol")) {
                m_index++;

                output.append("\n");
                String[] lines = output.toString().split("\n");

                int lastIndex = lines.length - 1;

                int start = output.length() - lines[lastIndex].length() - 1;
                // Prefixes the item number and two spaces, for example "1  Item"; the span then
                // covers the number as well.
                output.insert(start, m_index + "  ");
                output.setSpan(new LeadingMarginSpan.Standard(15 * m_parents.size()), start, output.length(), 0);

            }
        }
    }     
    
    /**
     * Makes the owning activity visible once a page finishes loading.
     */
    private class MyWebViewClient extends WebViewClient {
        public MyWebViewClient(WhatsNewDialog main){
        	this.main=main;
        }
        private WhatsNewDialog main;
         
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    
        @Override 
        public void onPageFinished(WebView view, String url) {
        	main.setVisible(true);
        }
    }

}
