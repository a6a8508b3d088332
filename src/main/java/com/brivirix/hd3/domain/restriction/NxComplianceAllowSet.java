/*
 * Holds five per-data-type sync allow flags, either copied from an NxCompliance or left all true.
 * It answers whether one folder kind, or the set as a whole, is restricted.
 */
package com.brivirix.hd3.domain.restriction;

public class NxComplianceAllowSet {
    public boolean email = true;
    public boolean contacts = true;
    public boolean calendar = true;
    public boolean tasks = true;
    public boolean notes = true;

    public NxComplianceAllowSet() {}

    public NxComplianceAllowSet(NxCompliance compliance) {
        contacts = compliance.isAllowContactsSync();
        calendar = compliance.isAllowCalendarSync();
        tasks = compliance.isAllowTasksSync();
        notes = compliance.isAllowNotesSync();
        email = compliance.isAllowEmailSync();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("NxComplianceAllowSet [");
        sb.append("email : " + email +", ");
        sb.append("contacts : " + contacts +", ");
        sb.append("calendar : " + calendar +", ");
        sb.append("tasks : " + tasks +", ");
        sb.append("notes : " + notes +"]");
        return sb.toString();
    }

    /**
     * Example: with calendar false and email true, isRestriction(2) returns true and
     * isRestriction(1) returns false.
     */
    public boolean isRestriction(final int folderKind) {
        boolean allow;
        // folder kinds: 1 email, 2 calendar, 3 contacts, 4 tasks, 5 notes
        switch (folderKind) {
            case 1:
                allow = email;
                break;
            case 2:
                allow = calendar;
                break;
            case 3:
                allow = contacts;
                break;
            case 4:
                allow = tasks;
                break;
            case 5:
                allow = notes;
                break;
            // Kinds outside 1 to 5 are never restricted.
            default:
                allow = true;
                break;
        }

        return !allow;
    }

    /**
     * True as soon as any one of the five flags is false, so a set built with the no-argument
     * constructor reports false.
     */
    public boolean hasRestriction() {
        return !(contacts && calendar && tasks && notes && email);
    }
}
