/*
 * Holds text for the join UI's info and requirements sections, each a title plus a list of lines.
 * Lines start as empty lists and titles start as null.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonJoinUiDefinition {
	private String infoTitle;
	private java.util.List<String> infoLines = new java.util.ArrayList<>();
	private String requirementsTitle;
	private java.util.List<String> requirementLines = new java.util.ArrayList<>();

	public static DungeonJoinUiDefinition create() {
		return new DungeonJoinUiDefinition();
	}

	public String infoTitle() {
		return this.infoTitle;
	}

	public java.util.List<String> infoLines() {
		// Returns the live list; the setters replace it with a copy instead.
		return this.infoLines;
	}

	public String requirementsTitle() {
		return this.requirementsTitle;
	}

	public java.util.List<String> requirementLines() {
		return this.requirementLines;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public void setInfoLines(java.util.List<String> infoLines) {
		// Null becomes an empty list and other input is copied, so this getter returns a non-null
		// list once the setter has run.
		this.infoLines = infoLines == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(infoLines);
	}

	public void setRequirementsTitle(String requirementsTitle) {
		this.requirementsTitle = requirementsTitle;
	}

	public void setRequirementLines(java.util.List<String> requirementLines) {
		// Same rule as setInfoLines: null becomes an empty list, otherwise a copy.
		this.requirementLines = requirementLines == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(requirementLines);
	}
}
