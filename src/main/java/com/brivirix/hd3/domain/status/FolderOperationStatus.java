package com.brivirix.hd3.domain.status;

/**
 * Values run from 1 to 18 with no constant for 13, then jump to 30. Any other received number
 * matches none of these, so a switch over them needs a default branch.
 */
public class FolderOperationStatus {

	/**
	 * ITEM_OPS_STATUS_PARTIAL_SUCCESS (17) also comes with data, plus more to fetch. A test
	 * against this value alone treats a partial result as a failure.
	 */
	public static final int ITEM_OPS_STATUS_SUCCESS = 1;

	/**
	 * Not valid.
	 */
	public static final int ITEM_OPS_STATUS_PROTOCOL_ERROR = 2;

	/**
	 * The server cannot complete this action. The command can be retried.
	 */
	public static final int ITEM_OPS_STATUS_SERVER_ERROR = 3;

	/**
	 * The request cannot be processed because of an incomplete list of required
	 * parameters
	 */
	public static final int ITEM_OPS_STATUS_BAD_URI = 4;

	/**
	 * The credentials cannot access the requested store.
	 */
	public static final int ITEM_OPS_STATUS_ACCESS_DENIED = 5;

	/**
	 * The specified item is not found.
	 */
	public static final int ITEM_OPS_STATUS_NOT_FOUND = 6;

	/**
	 * The connection to the backend DB cannot be established. Retry is
	 * required.
	 */
	public static final int ITEM_OPS_STATUS_CONNECTION_FAILED = 7;
	/**
	 * The specified Byte range is not valid.
	 *
	 * The command can be retried with a proper value.
	 */
	public static final int ITEM_OPS_STATUS_INVALID_RANGE = 8;

	/**
	 * The specified store is unknown.
	 */
	public static final int ITEM_OPS_STATUS_UNKNOWN_STORE = 9;

	/**
	 * Not valid.
	 */
	public static final int ITEM_OPS_STATUS_EMPTY_FILE = 10;

	/**
	 * The item requested is larger than the value provided in the
	 * <MaxSize> element. To resolve this error, increase the value of
	 * <MaxSize>
	 */
	public static final int ITEM_OPS_STATUS_REQUEST_TOO_LARGE = 11;

	/**
	 * The server failed to retrieve this attachment. The command can be
	 * retried.
	 */
	public static final int ITEM_OPS_STATUS_DOWNLOAD_FAILED = 12;

	/**
	 * The server failed to convert the item. The command can be retried.
	 */
	public static final int ITEM_OPS_STATUS_ITEM_CONVERSION_FAILED = 14;

	/**
	 * Not Valid.
	 */
	public static final int ITEM_OPS_STATUS_INVALID_ATTACHMENT = 15;

	/**
	 * The credentials do not have permission to access the resource.
	 */
	public static final int ITEM_OPS_STATUS_RESOURCE_ACCESS_DENINED = 16;

	/**
	 * Indicates that the requested information is not fully retrieved.
	 *
	 * <br>
	 * <br>
	 * The next command can be used to request the remaining data. Applies to
	 * ItemOperations commands that contain a Range or Depth element for which
	 * only the <Data> tag contains XML data.
	 */
	public static final int ITEM_OPS_STATUS_PARTIAL_SUCCESS = 17;

	/**
	 * Credentials are required.
	 */
	public static final int ITEM_OPS_STATUS_CREDENTIALS_REQUIRED = 18;

	/**
	 * The DataStore is not located on the Exchange Server.
	 */
	public static final int ITEM_OPS_STATUS_NOT_SUPPORTED = 30;

}
