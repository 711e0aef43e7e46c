/*
 * History query with a type, search text, project, page index, and start and finish dates sent as
 * strings.
 */
package com.solrabex.eba.restApi.parameters;

public class HistoryAllParameter extends BaseParameter {
    public int HistoryType;
    public String SearchText;
    public String ProjectName;
    public int Index;
    public String StartDate;
    public String FinishDate;
}
