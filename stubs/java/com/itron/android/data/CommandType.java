// Stands for the Itron reader SDK's link kind (com.itron.android.data, SDK absent): F2F audio swipe or FSK command link.
package com.itron.android.data;

public enum CommandType {
	F2FTYPE, FSKTYPE
}
