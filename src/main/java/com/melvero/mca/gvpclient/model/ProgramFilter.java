package com.melvero.mca.gvpclient.model;

import com.melvero.mca.gvpclient.model.type.ProgramType;

/**
 * A filter of the EPG programs: a program type and, optionally, a genre id the programs must also
 * have. Both are matched as whole entries of the comma-separated type and genre columns.
 */
public class ProgramFilter {

    private static final String TABLE_NAME = "program";
    private static final String EPG_PROGRAM_TYPE = "epg_program_type";
    private static final String EPG_PROGRAM_GENRE = "epg_program_genre";

    public final int programType;

    public final Integer genreId;

    public ProgramFilter(ProgramType programType, Integer genreId) {
        this(programType.value(), genreId);
    }

    public ProgramFilter(int programType, Integer genreId) {
        this.programType = programType;
        this.genreId = genreId;
    }

    /**
     * The SQL condition of the filter, e.g. "(',' || program_epg_program_type || ',' LIKE '%,1,%')".
     * With aliased, the columns are named as the program projection aliases them
     * ("program_&lt;column&gt;").
     */
    public static String getSelectionQuery(ProgramFilter filter, boolean aliased) {
        String prefix = aliased ? TABLE_NAME + "_" : "";
        StringBuilder query = new StringBuilder("(");
        appendContains(query, prefix + EPG_PROGRAM_TYPE, filter.programType);
        if (filter.genreId != null) {
            query.append(" AND ");
            appendContains(query, prefix + EPG_PROGRAM_GENRE, filter.genreId);
        }
        return query.append(")").toString();
    }

    private static void appendContains(StringBuilder query, String column, int value) {
        query.append("',' || ").append(column).append(" || ',' LIKE '%,").append(value).append(",%'");
    }

    @Override
    public String toString() {
        return "ProgramFilter{programType=" + programType + ", genreId=" + genreId + '}';
    }
}
