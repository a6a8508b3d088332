package com.brivirix.hd3.domain.status;

/**
 * Each index is the previous one plus one, so values run from 0 through 12 and
 * FILE_AS_COMPANY_INDEX is 12. Inserting or reordering an entry shifts every later value.
 * DEFAULT_FILE_AS_INDEX is an alias for FILE_AS_LAST_COMMA_FIRST_INDEX with value 1, not a
 * separate index.
 */
public class FileAsIndex {
    // no use
    public static final int FILE_AS_NOT_SPECIFIED_INDEX = 0;

    // last, first(Doe, John)
    public static final int FILE_AS_LAST_COMMA_FIRST_INDEX = FILE_AS_NOT_SPECIFIED_INDEX + 1;

    // last, first(company) (Doe, John (Company))
    public static final int FILE_AS_LAST_COMMA_FIRST_AND_COMPANY_INDEX = FILE_AS_LAST_COMMA_FIRST_INDEX + 1;

    // last first (Doe John)
    public static final int FILE_AS_LAST_SPACE_FIRST_INDEX = FILE_AS_LAST_COMMA_FIRST_AND_COMPANY_INDEX + 1;

    // last first(company) (Doe John (Company))
    public static final int FILE_AS_LAST_SPACE_FIRST_AND_COMPANY_INDEX = FILE_AS_LAST_SPACE_FIRST_INDEX + 1;

    // Last, First
    public static final int FILE_AS_LAST_FIRST_INDEX = FILE_AS_LAST_SPACE_FIRST_AND_COMPANY_INDEX + 1;

    // Last, First - Company
    public static final int FILE_AS_LAST_FIRST_AND_COMPANY_INDEX = FILE_AS_LAST_FIRST_INDEX + 1;

    // Comapny (last, First)
    public static final int FILE_AS_COMPANY_AND_LAST_COMMA_FIRST_INDEX = FILE_AS_LAST_FIRST_AND_COMPANY_INDEX + 1;

    // Comapny (last First)
    public static final int FILE_AS_COMPANY_AND_LAST_FIRST_INDEX = FILE_AS_COMPANY_AND_LAST_COMMA_FIRST_INDEX + 1;

    // Comapny (last First)
    public static final int FILE_AS_COMPANY_AND_LAST_SPACE_FIRST_INDEX = FILE_AS_COMPANY_AND_LAST_FIRST_INDEX + 1;

    // first, last
    public static final int FILE_AS_FIRST_SPACE_LAST_INDEX = FILE_AS_COMPANY_AND_LAST_SPACE_FIRST_INDEX + 1;

    //FileAs 11 : first · last
    public static final int FILE_AS_FIRST_SPACE_MIDDLE_DOT_SPACE_LAST_INDEX = FILE_AS_FIRST_SPACE_LAST_INDEX + 1;

    //FileAs 12 : company
    public static final int FILE_AS_COMPANY_INDEX = FILE_AS_FIRST_SPACE_MIDDLE_DOT_SPACE_LAST_INDEX + 1;

    // default FileAs Style
    public static final int DEFAULT_FILE_AS_INDEX = FILE_AS_LAST_COMMA_FIRST_INDEX;
}
