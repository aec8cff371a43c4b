// Stands for the Itron reader SDK's transaction description (com.itron.protol.android), whose core is absent; members come as callers need them.
package com.itron.protol.android;

public class TransactionInfo {
}
