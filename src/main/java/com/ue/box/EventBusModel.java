/*
 * Name/value message for the EventBus; both fields are set only by the constructors, and the
 * one-argument form leaves value null.
 */
package com.ue.box;

/**
 * EventBus 消息：名称加可选的值
 */
public class EventBusModel {
	private String name;
	private String value;

	public EventBusModel(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public EventBusModel(String name) {
		this(name, null);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "EventBusModel{name=" + name + ", value=" + value + "}";
	}
}
