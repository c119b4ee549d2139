/*
 * Static, process-wide settings for bank-securities transfers and a BankInfo record that holds one
 * bank's fields as strings. Because the fields are public and static, any screen that writes them
 * changes the values every other reader sees.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

public class TransferConfig {

	/**
	 * 是否拥有银证转账权限
	 */
	public static boolean enabled = false;
	/**
	 * 是否拥有默认权限, 1或0
	 */
	public static String defaultFlag = "1";
	/**
	 * 缓存key
	 */
	public static String cachedKey = null;
	/**
	 * 默认查询币种
	 */
	public static Integer defaultCurrency = 1;
	
	/**
	 * 银行信息
	 */
	public static class BankInfo {
		/**
		 * 银行名称
		 */
		public String bankName;
		/**
		 * 银行代码
		 */
		public String bankCode;
		/**
		 * 银行状态
		 * 1表示可用
		 */
		public String state;
		/**
		 * 资金帐号
		 */
		public String fundAccount;
		/**
		 * 资金余额
		 */
		public String fundBalance;
		/**
		 * 可用资金
		 */
		public String availableFunds;
		/**
		 * 可取资金
		 */
		public String withdrawableFunds;
		
		/**
		 * 币种
		 */
		public String currency;
		/**
		 * 银行转证券是否要输入银行密码
		 */
		public String bankToStockPwdRequired;
		/**
		 * 证券转银行是否要输入银行密码
		 */
		public String stockToBankPwdRequired;
		/**
		 * 查询银行是否要输入银行密码
		 */
		public String queryPwdRequired;
		
		/**
		 * 银行级别
		 */
		public String level;
		public String reserved;
		
		/**
		 * 判断银行是否可用
		 */
		public boolean isAvailable() {
			// A null state counts as unavailable, and only the exact string "1" is available.
			// Values such as " 1" or "01" return false.
			if (state == null) {
				return false;
			}
			if (state.equals("1")) {
				return true;
			}
			return false;
		}
		
		@Override
		public String toString() {
			// Builds a one-line, tab-separated summary of the bank's fields. state and reserved
			// are not included.
			return new StringBuilder().append("银行名称：").append(bankName)
					.append("\t银行代码：").append(bankCode).append("\t可用资金：")
					.append(availableFunds).append("\t可取资金：").append(withdrawableFunds)
					.append("\t银行转证券需要密码：").append(bankToStockPwdRequired)
					.append("\t证券转银行需要密码：").append(stockToBankPwdRequired)
					.append("\t查询银行需要密码：").append(queryPwdRequired)
					.append("\t资金账号：").append(fundAccount)
					.append("\t资金余额：").append(fundBalance)
					.append("\t币种：").append(currency)
					.append("Level:").append(level)
					.toString();
		}
	}
}
