/*
 * Maps an operation name to a four-character code by exact, case-sensitive string comparison,
 * checked in branch order; names that are not listed, and null, give "-1".
 */
package com.dramevex.pipe.utils;

public class TokenApprove {

	/**
	 * 调用入口
	 * 
	 * @param application
	 * @return
	 */
	public static String getCheckForToken(String application) {
		// Public entry point that only forwards to checkForToken and adds no behaviour of its own.
		return checkForToken(application);
	}

	private static String checkForToken(String application) {
		// Mall
		if ("MallqueryProductByType".equals(application)
				|| "MallqueryProductByBarCode".equals(application)
				|| "MallqueryProductBySmallType".equals(application)
				|| "MallselectProduct".equals(application)
				|| "MallproductTransExpenses".equals(application)
				|| "MalljfpaySubmitPayInfo".equals(application)) {
			// The Mall, Golf, Rent and Tour groups all return the same "0003", so moving a name
			// between these groups changes nothing.
			return "0003";
		}
		// Golf
		else if ("GolfqueryCityByType".equals(application)
				|| "GolfqueryAreaByCityType".equals(application)
				|| "GolfqueryAllByCityTypeArea".equals(application)
				|| "GolfqueryById".equals(application)
				|| "GolfjfpayReservation".equals(application)) {
			return "0003";
		}
		// Rent
		else if ("RentqueryCarCity".equals(application)
				|| "RentgetDistanceByHours".equals(application)
				|| "RentgetCarInfo".equals(application)
				|| "RentjfpayCarReservation".equals(application)) {
			return "0003";
		}
		// Tour
		else if ("TourqueryHighByType".equals(application)
				|| "MallgetExchangeRate".equals(application)) {
			// MallgetExchangeRate is listed in the Tour group but still maps to "0003".
			return "0003";
		}
		// SYS
		else if ("GetUserInstruction".equals(application)
				|| "GetPublicNotice".equals(application)
				|| "GetBankHeadQuarter".equals(application)
				|| "GetBankBranch".equals(application)
				|| "ClientUpdate2".equals(application)
				|| "UserLogin".equals(application)) {
			return "0000";
		} else if ("GetMobileMac".equals(application)) {
			return "0002";
		} else if ("UserRegister".equals(application)) {
			return "0001";
		} else if ("clientUpdate".equals(application)) {
			return "0006";
		} else {
			// A null application ends up here because each check calls equals on the literal,
			// which returns false for null.
			return "-1";
		}
	}
}
