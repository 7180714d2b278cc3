/*
 * Describes one column (clip) with its display, order and role settings plus a tag list, and
 * defines value equality over all of them. The int type field is read as a ColumnType ordinal, so
 * getColumnType and ClipMetaList's filtering depend on the enum's declaration order. Tags compare
 * by id and name, and the column's equals treats the tag list as a set through tagsEqual.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashSet;
import java.util.List;

public class ClipMeta {
	public static final String USER_FEED_ID = "1001";// 我分类订阅
	public static final String PRIVATE_ID = "1010";// 私信栏目
	String itemId;// 栏目ID
	String name;// 名称
	String image;// 图像
	int type;// 栏目类型,对应ColumnType的序号
	int showOrder;// 显示顺序
	int editable;// 用户可见性,1可见,0不可见
	int role;// 角色
	String icon;// 图标
	int template;// 模板
	String desc;// 栏目描述
	String bg;// 封面图片
	int showType;// 显示类型
	List<Tag> tags;

	int isNew;// 是否新加入的栏目

	/**
	 * Tag equality and hash both use id and name with nulls handled, which keeps them consistent,
	 * as the HashSet lookup in tagsEqual requires.
	 */
	public static class Tag {
		private String id;
		private String name;

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Tag tag = (Tag) o;

			if (id != null ? !id.equals(tag.id) : tag.id != null)
				return false;
			if (name != null ? !name.equals(tag.name) : tag.name != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			// For id "a" and a null name: 97 for the id, then 31 * 97 + 0 = 3007.
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Ordinals run from normal = 0 to max = 12; inserting or reordering constants changes which
	 * stored type values map to which kind.
	 */
	public static enum ColumnType {
		normal, // 常规,比如文章类
		plugin, // 插件
		feed, // 订阅类
		user, // 用户相关类
		contrib, // 投稿栏目
		search, // 搜索结果
		dialog,// 对话式栏目
		splitter, // 分隔符
		cover,// 封面列表
		coverHistory,// 封面历史列表
		post, // 投稿栏目
		privated, // 私信栏目
		max
	}

	public ClipMeta() {
		super();
	}

	public ClipMeta(String item, String name, String image) {
		this.itemId = item;
		this.name = name;
		this.image = image;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public int getNew() {
		return isNew;
	}

	public void setNew(int aNew) {
		isNew = aNew;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getIcon() {
		return icon;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Same field as getItemId; setId below likewise writes itemId.
	 */
	public String getId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setId(String id) {
		this.itemId = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Looks up the constant by ordinal: type 6 gives dialog, and a type below 0 or above 12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ColumnType getColumnType() {
		return ColumnType.values()[type];
	}

	@Override
	public boolean equals(Object object) {
		// Compares every field, strings through StringUtils.equals, and finishes with the
		// order-free tag check.
		ClipMeta clipMeta = (ClipMeta) object;
		return StringUtils.equals(itemId, clipMeta.getId())
				&& StringUtils.equals(name, clipMeta.getName())
				&& StringUtils.equals(image, clipMeta.getImage())
				&& type == clipMeta.getType()
				&& showOrder == clipMeta.getShowOrder()
				&& editable == clipMeta.getEditable()
				&& template == clipMeta.getTemplate()
				&& StringUtils.equals(desc, clipMeta.getDesc())
				&& StringUtils.equals(bg, clipMeta.getBg())
				&& showType == clipMeta.getShowType()
				&& StringUtils.equals(icon, clipMeta.getIcon())
				&& role == clipMeta.getRole()
				&& isNew == clipMeta.getNew()
				&& tagsEqual(clipMeta);
	}

	/**
	 * Two null lists count as equal and one null list as unequal; otherwise the sizes must match
	 * and every tag of this list must occur in a set built from the other list, so order is
	 * ignored. Example: this [A, A] against [A, B] passes, since both sizes are 2 and A is found
	 * in the set both times.
	 */
	private boolean tagsEqual(ClipMeta clipMeta) {
		List<ClipMeta.Tag> tagsOther = clipMeta.getTags();
		if (tags == null) {
			return tagsOther == null;
		} else {
			if (tagsOther == null || tagsOther.size() != tags.size()) {
				return false;
			} else {
				HashSet<Tag> tagsMap = new HashSet<Tag>(tagsOther.size());
				tagsMap.addAll(tagsOther);
				for (Tag tag : this.tags) {
					if (!tagsMap.contains(tag)) {
						return false;
					}
				}
				return true;
			}
		}
	}
}
