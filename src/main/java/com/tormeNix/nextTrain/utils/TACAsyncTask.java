/*
 * AsyncTask base that carries a Context; setContext returns the task, so it can be chained before
 * execute.
 */
package com.tormeNix.nextTrain.utils;

import android.content.Context;
import android.os.AsyncTask;

public abstract class TACAsyncTask<Params, Progress, Result> 
												extends AsyncTask<Params, Progress, Result>{
	public Context context;
	
	public TACAsyncTask<Params, Progress, Result> setContext(Context c){
		this.context = c;
		return this;
	}
	
	protected void onPostExecute(Result result) {
	     
	}
	
}
