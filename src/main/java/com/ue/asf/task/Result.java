/*
 * Holds the outcome of one call: a success flag, an integer code, an ordered list of messages, a
 * payload with a format label, and a map of named attributes. Callers build it through the
 * constructors and setters, or parse it from JSON with the String constructor. toString writes the
 * same fields back to JSON in a layout that constructor can read again. Typed attribute reads
 * convert the stored object through Value, and getMessage flattens all messages into one string
 * joined by ";".
 */
package com.ue.asf.task;

import com.ue.asf.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调用结果
 * 
 *
 */
@SuppressWarnings("all")
public class Result {
	/**
	 * Until a constructor or setter changes them, the defaults describe a failed call with code 0,
	 * no messages, no payload and "TEXT" format.
	 */
	private boolean result = false;
	private int resultCode = 0;
	private String dataFormat = "TEXT"; //数据格式
	private List<Message> messages = new ArrayList();
	private Map<String, Object> attributes = new HashMap();
	private Object data;

	public Result() {
	}

	/**
	 * 获取long类型
	 * 
	 * @param name
	 * @return
	 */
	public Long getLong(String name) {
		// A missing name gives 0. A present name goes through Value.getLong, which also gives 0
		// for an empty value and for text that is not a whole number, so "abc" and an absent key
		// read the same.
		if (this.attributes.containsKey(name)) {
			return Value.getLong(this.attributes.get(name));
		}
		return 0L;
	}

	/**
	 * 获取string类型
	 * 
	 * @param name
	 * @return
	 */
	public String getString(String name) {
		// A missing name gives null, but a present null or empty value gives "" because
		// Value.getString maps it that way.
		if (this.attributes.containsKey(name)) {
			return Value.getString(this.attributes.get(name));
		}
		return null;
	}

	/**
	 * 获取对象类型
	 * 
	 * @param name
	 * @return
	 */
	public Object get(String name) {
		return this.attributes.get(name);
	}

	/**
	 * 获取消息
	 * 
	 * @return
	 */
	public List<Message> getMessages() {
		// Returns the list itself, so adding to or clearing it changes what getMessage and
		// toString report.
		return this.messages;
	}

	/**
	 * 设置属性
	 * 
	 * @param name
	 * @param value
	 */
	public void set(String name, Object value) {
		this.attributes.put(name, value);
	}

	/**
	 * 设置调用结果状态
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * 获取调用结果状态
	 */
	public boolean getResult() {
		return this.result;
	}

	/**
	 * 获取调用结果代码
	 */
	public int getResultCode() {
		return this.resultCode;
	}

	/**
	 * 设置调用结果代码
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * 设置返回数据
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 获取返回数据
	 */
	public Object getData() {
		return this.data;
	}

	/**
	 * 设置返回消息
	 */
	public void setMessage(String message) {
		// Clearing first leaves exactly one message afterwards. The constructors call this even
		// with a null message, so the list then holds one entry with no text.
		this.messages.clear();
		this.messages.add(new Message(this, message));
	}

	/**
	 * 添加提示消息(插入)
	 * 
	 * @param index
	 * @param message
	 * @return
	 */
	public Result addMessage(int index, String message) {
		// The index follows List.add: 0 puts the message first, size() appends, and anything
		// outside that range throws IndexOutOfBoundsException.
		this.messages.add(index, new Message(this, message));
		return this;
	}

	/**
	 * 添加提示消息(末尾)
	 * 
	 * @param message
	 * @return
	 */
	public Result addMessage(String message) {
		this.messages.add(new Message(this, message));
		return this;
	}

	/**
	 * 添加提示消息(末尾)
	 * 
	 * @param code
	 * @param message
	 * @return
	 */
	public Result addMessage(long code, String message) {
		this.messages.add(new Message(this, code, message));
		return this;
	}

	/**
	 * 添加提示消息(插入)
	 * 
	 * @param index
	 * @param code
	 * @param message
	 * @return
	 */
	public Result addMessage(int index, long code, String message) {
		this.messages.add(index, new Message(this, code, message));
		return this;
	}

	/**
	 * 取得返回消息
	 */
	public String getMessage() {
		return StringHelper.join(";", this.messages.iterator());
	}

	public String getDataFormat() {
		return this.dataFormat;
	}

	/**
	 * The other constructors delegate to this one; a null dataFormat keeps the default "TEXT".
	 */
	public Result(boolean result, String message, Object data, String dataFormat) {
		this.result = result;
		setMessage(message);
		this.data = data;
		if (dataFormat != null)
			this.dataFormat = dataFormat;
	}

	public Result(boolean result, Object data) {
		this(result, null, data, null);
	}

	public Result(boolean result, String message) {
		this(result, message, null, null);
	}

	public Result(boolean result) {
		this(result, null, null, null);
	}

	@SuppressWarnings("rawtypes")
	public Result(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		this.result = obj.getBoolean("result");
		if (obj.has("resultCode"))
			this.resultCode = obj.getInt("resultCode");
		this.messages.add(new Message(this, obj.getString("message")));
		if (obj.has("data"))
			this.data = obj.get("data");
		if (obj.has("dataFormat")) {
			this.dataFormat = obj.getString("dataFormat");
		}
		if (obj.has("attributes")) {
			// Each array element is an object whose keys are copied into the attribute map, so a
			// key repeated in a later element overwrites the earlier value.
			JSONArray datas = obj.getJSONArray("attributes");
			if (datas != null) {
				for (int i = 0; i < datas.length(); i++) {
					JSONObject data = datas.getJSONObject(i);
					if (data != null) {
						Iterator keys = data.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							Object o = data.get(key);
							if (o != null) {
								this.attributes.put(key, o);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null, after printing the stack trace, if building the JSON throws.
	 */
	public String toString() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("result", this.result);
			if (this.result)
				obj.put("success", "success");
			else
				obj.put("failure", "failure");
			obj.put("message", getMessage());
			obj.put("resultCode", this.resultCode);
			if (this.data != null)
				obj.put("data", this.data);
			if (this.dataFormat != null) {
				obj.put("dataFormat", this.dataFormat);
			}
			if (this.attributes != null) {
				JSONArray array = new JSONArray();
				// Each attribute becomes its own one-key object, e.g. attributes a=1 and b=2 give
				// [{"a":1},{"b":2}], in HashMap iteration order.
				for (String key : this.attributes.keySet()) {
					JSONObject m = new JSONObject();
					m.put(key, this.attributes.get(key));
					array.put(m);
				}
				obj.put("attributes", array);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}

	/**
	 * Inner class; the two-argument constructor leaves code at 0, which toString renders without a
	 * prefix.
	 */
	public class Message {
		private long code;
		private String message;

		public Message(Result result, String message) {
			this.message = message;
		}

		public Message(Result result, long code, String message) {
			this.code = code;
			this.message = message;
		}

		public long getCode() {
			return code;
		}

		public void setCode(long code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String toString() {
			// Only a positive code adds a prefix: code 12 with "a" gives "[12]a", and code 0 gives
			// "a". A null message gives no text.
			return (this.code > 0 ? "[" + this.code + "]" : "") + (this.message == null ? "" : this.message);
		}
	}

	/**
	 * 测试
	 */
	public static void main(String args[]) {
		String obj = "{\"message\":\"操作成功！\",\"result\":true,\"dataFormat\":\"TEXT\",\"success\":\"success\"}";
		try {
			Result result = new Result(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
