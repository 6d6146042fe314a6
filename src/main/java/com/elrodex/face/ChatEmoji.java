package com.elrodex.face;

/**
 * 表情对象: one cell of the emoji panel, its drawable id and the code it stands for ("[微笑]").
 * The delete key has id R.drawable.face_del_icon and an empty character, a blank cell id 0.
 */
public class ChatEmoji {
	private int id;
	private String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
