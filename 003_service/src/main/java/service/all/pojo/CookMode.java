/*
 * Bean for one cooking mode of a dish: two Integer ids and a display name, all nullable, with no
 * logic; ReturnMenuInfo keeps a list of them.
 */
package service.all.pojo;

/**
 * 菜品的一个做法(注释)。
 */
public class CookMode {
	private Integer annotateTypeId;
	private Integer noteId;
	private String name;

	public Integer getAnnotateTypeId() {
		return annotateTypeId;
	}

	public void setAnnotateTypeId(Integer annotateTypeId) {
		this.annotateTypeId = annotateTypeId;
	}

	public Integer getNoteId() {
		return noteId;
	}

	public void setNoteId(Integer noteId) {
		this.noteId = noteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
