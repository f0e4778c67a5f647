/*
 * Collects request parameters as string pairs through a builder, and the built ParamMap then
 * shares the builder's map rather than copying it.
 */
package com.quaravia.partner.net;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {
	
	private Map<String,String> map = new HashMap<String, String>();
	
	private ParamMap(Builder builder){
		map = builder.map;
	}
	
	public Map<String,String> getMap(){
		return map;
	}
	
	public static class Builder{
		Map<String,String> map = new HashMap<String,String>();
		
		public Builder add(String key,Object value){
			// Skips null and empty-text values and stores the rest as text, e.g. add("page", 2)
			// stores "2", and a repeated key overwrites the earlier value.
			if(null != value && (!String.valueOf(value).isEmpty()))
				map.put(key,String.valueOf(value));
			return this;
		}
		
		public ParamMap build(){
			ParamMap bMap = new ParamMap(this);
			return bMap;
		}
	}
}
