/*
 * Holds one finance row (issue number, total prize sum as text, results status, pickup-point
 * commission as text) and a response that wraps a list of such rows with the BaseJson status
 * fields.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

public class FinanceList {
     
	private int Issue;//期号
	private String LumpSum;//中奖总奖金
	private int  ResultsStatus;//开奖状态
	private String ZtdBrokerage;//自提点佣金
     
	public int getIssue() {
		return Issue;
	}


	public void setIssue(int issue) {
		Issue = issue;
	}


	public int getResultsStatus() {
		return ResultsStatus;
	}


	public void setResultsStatus(int resultsStatus) {
		ResultsStatus = resultsStatus;
	}


	public String getLumpSum() {
		return LumpSum;
	}


	public void setLumpSum(String lumpSum) {
		LumpSum = lumpSum;
	}


	public String getZtdBrokerage() {
		return ZtdBrokerage;
	}


	public void setZtdBrokerage(String ztdBrokerage) {
		ZtdBrokerage = ztdBrokerage;
	}


	public static class FinanceListResponse extends BaseJson{
		    
		/**
		 * Package-private, and named like its element type; both getter pairs and both setter
		 * pairs read and write this one field, so a list set through either name is returned by
		 * both getters.
		 */
		List<FinanceList> FinanceList;

		public List<FinanceList> getFinanceLists() {
			return FinanceList;
		}

		public List<FinanceList> getFinanceList() {
			return FinanceList;
		}

		public void setFinanceList(List<FinanceList> financeList) {
			FinanceList = financeList;
		}

		public void setFinanceLists(List<FinanceList> financeLists) {
			FinanceList = financeLists;
		}
		
		
	}
	
}
