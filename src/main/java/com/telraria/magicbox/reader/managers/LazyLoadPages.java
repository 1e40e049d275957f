/*
 * Fills a reader fragment's page HTML off the UI thread, then loads the fragment once the work is
 * done. doInBackground picks which content objects need HTML from readerAct.pageViewMode,
 * isReflowable and the device orientation. It asks readerAct.extractor to fill each one whose HTML
 * is still null, and checks for cancellation before each extraction. onPostExecute loads the page
 * only while that fragment is still the pager's current item. If no content has HTML, it shows the
 * corrupted-content alert instead.
 */
package com.telraria.magicbox.reader.managers;

import android.content.res.Configuration;
import android.os.AsyncTask;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

public class LazyLoadPages extends AsyncTask<ReaderFragment, Void, ReaderFragment> {

	ReaderLaunchActivity readerAct;
	/**
	 * Public, so other code can set it; when it is true, onPostExecute loads nothing even after
	 * the background work has finished.
	 */
	public boolean stopLoad;

	public LazyLoadPages(){
		
	}
	public LazyLoadPages(ReaderLaunchActivity readerAct){
		this.stopLoad = false;
		this.readerAct=readerAct;
	}
	@Override
	protected ReaderFragment doInBackground(ReaderFragment... args) {
		
		// Only the first fragment is used; execute must receive at least one, or args[0] throws.
		ReaderFragment readerFragment=args[0];
		System.out.println("------doInBackground------"+readerFragment.pageIndex);
		// Mode 0 depends on layout and orientation, mode 1 fills contentInfo only, and mode 2
		// fills both contentInfo and contentInfo2. Any other mode extracts nothing and still
		// returns the fragment.
		switch (readerAct.pageViewMode) {
		case 0:
		{
			if(readerAct.isReflowable){
				// In this branch contentInfo must not be null.
				if(readerFragment.contentInfo.getHtmlContent()==null){
					// Returning null skips the extraction; content filled before the cancellation
					// keeps its HTML.
					if(isCancelled() ){
						return null;
					}
					readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,
							false, ReaderLaunchActivity.isOPSFolder, readerAct.productID);
				}
				
			}
			else{
				if(readerAct.deviceOrientation==Configuration.ORIENTATION_LANDSCAPE){
					// In landscape both content objects are handled, and each is filled only if it
					// is present and its HTML is still null.
					if(readerFragment.contentInfo!=null && readerFragment.contentInfo.getHtmlContent()==null){
						if(isCancelled() ){
							return null;
						}
						System.out.println(" ????? readerFragment.contentInfo.getHREF 1  "+readerFragment.contentInfo.getHref());

						readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo, false,ReaderLaunchActivity.isOPSFolder, readerAct.productID);
					}
					
					if(readerFragment.contentInfo2 !=null && readerFragment.contentInfo2.getHtmlContent()==null){
						if(isCancelled() ){
							return null;
						}
						System.out.println(" ????? readerFragment.contentInfo.getHREF 2  "+readerFragment.contentInfo2.getHref());
						readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo2, false,ReaderLaunchActivity.isOPSFolder, readerAct.productID);
					}
				}
		else{	
			if(readerFragment.contentInfo.getHtmlContent()==null){
				if(isCancelled() ){
					return null;
				}
				readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo, false,ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}
		}
			}
		}
		break;
			
		case 1:
		{
			if(readerFragment.contentInfo!=null && readerFragment.contentInfo.getHtmlContent()==null){
				if(isCancelled() ){
					return null;
				}
				readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo, false,ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}
			
		}
			break;
			
		case 2:
		{
			if(readerFragment.contentInfo!=null && readerFragment.contentInfo.getHtmlContent()==null){
				if(isCancelled() ){
					return null;
				}
				readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo, false,ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}
			
			if(readerFragment.contentInfo2 !=null && readerFragment.contentInfo2.getHtmlContent()==null){
				if(isCancelled() ){
					return null;
				}
				readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo2, false,ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}
		}
			break;
		}
		
		
		// Returned even when nothing needed extracting, so onPostExecute can still load content
		// that was already present.
		return readerFragment;
	}
	
	@Override
	protected void onPostExecute(ReaderFragment readerFragment) {
		// Example: if the user swiped to another page meanwhile, the corrected index no longer
		// equals getCurrentItem and nothing loads. A page whose web view has already loaded is
		// reloaded only when isURLOpened is set.
		if(readerFragment!=null && 
		!stopLoad && readerAct.getCorrectedPageIndex( readerFragment.pageIndex)==readerAct.pager.getCurrentItem()
		&& ( !readerFragment.readerWebView.isPageLoaded() || readerFragment.readerAct.isURLOpened)){
			System.out.println("------doInBackground------ loadCurrentPage");
			// && binds tighter than ||, so loading needs either content object to be non-null with
			// non-null HTML.
			if(readerFragment.contentInfo!=null && readerFragment.contentInfo.getHtmlContent()!=null
			||	readerFragment.contentInfo2 !=null && readerFragment.contentInfo2 .getHtmlContent()!=null){
				
				readerFragment.loadCurrentPage();
			}
			else
				readerAct.showCorruptedContentAlert(". Not able to decrypt");
		}
	}

}
