/*
 * Turns a value into the requested class, returning null for null and the value itself when it
 * already fits. Otherwise the target picks the branch: Boolean and the number types parse the
 * value's string form, UUID parses its string, the four date-time types treat numbers as epoch
 * milliseconds and try a fixed chain of parsers on strings, Geometry subclasses are read through
 * the supplied ObjectMapper, and any other target gets the string form. toMilliFraction serves
 * only the Timestamp chain.
 */
package com.apps.lifecycle;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.locationtech.jts.geom.Geometry;

/**
 * Converts value to the specified dataTypes.
 *
 */
public class ValueConverter
{
	/**
	 * Primitive targets such as int.class never pass isAssignableFrom for a boxed value, so each
	 * type check also tests the TYPE constant, and the boxed result is returned for the primitive.
	 */
	public static <T> T convert(Object res, Class<T> cls, ObjectMapper mapper)
	{
		Object returnRes;
		if(res == null)
		{
			return null;
		}
		else if(cls.isAssignableFrom(res.getClass()))
		{
			return (T)res;
		}
		else if(!Boolean.class.equals(cls) && !Boolean.TYPE.equals(cls))
		{
			if(!Short.class.equals(cls) && !Short.TYPE.equals(cls))
			{
				if(!Integer.class.equals(cls) && !Integer.TYPE.equals(cls))
				{
					if(!Long.class.equals(cls) && !Long.TYPE.equals(cls))
					{
						if(!Float.class.equals(cls) && !Float.TYPE.equals(cls))
						{
							if(!Double.class.equals(cls) && !Double.TYPE.equals(cls))
							{
								if(UUID.class.equals(cls))
								{
									if(res instanceof UUID)
									{
										return (T)res;
									}
	
									// Non-UUID input must be in the canonical hyphenated text
									// form, or UUID.fromString throws IllegalArgumentException.
									return (T)UUID.fromString(res.toString());
								}
								else if(Date.class.equals(cls))
								{
									if(res instanceof Date)
									{
										return (T)res;
									}
	
									// Numbers count epoch milliseconds: an Integer 1000 becomes
									// one second after the epoch.
									if(res instanceof Short)
									{
										returnRes = new Date(((Short)res).shortValue());
									}
									else if(res instanceof Integer)
									{
										returnRes = new Date(((Integer)res).intValue());
									}
									else if(res instanceof Long)
									{
										returnRes = new Date(((Long)res).longValue());
									}
									else if(res instanceof Number)
									{
										returnRes = new Date(((Number)res).longValue());
									}
									else if(res instanceof String)
									{
										// The string chain is Jackson as Date, Jackson as
										// java.sql.Date, java.sql.Date.valueOf, then two
										// SimpleDateFormat patterns; the first to succeed wins.
										try
										{
											return (T)mapper.readValue((String)res, Date.class);
										}
										catch(IOException e)
										{
											try
											{
												java.sql.Date sqlDate = mapper.readValue((String)res, java.sql.Date.class);
												return (T)new Date(sqlDate.getTime());
											}
											catch(IOException e1)
											{
												try
												{
													return (T)new Date(java.sql.Date.valueOf((String)res).getTime());
												}
												catch(IllegalArgumentException e2)
												{
													try
													{
														// SimpleDateFormat parses from the start and ignores
														// trailing text, so a date followed by a time, which
														// valueOf rejects, still parses here with the time
														// dropped.
														return (T)(new SimpleDateFormat("yyyy-MM-dd", Locale.US)).parse((String)res);
													}
													catch(Exception e3)
													{
														try
														{
															return (T)(new SimpleDateFormat("yyyy/MM/dd", Locale.US)).parse((String)res);
														}
														catch(Exception e4)
														{
														}
													}
												}
											}
										}
	
										// Reached only after every parser has failed; casting the
										// String then throws ClassCastException.
										returnRes = (java.sql.Date)res;
									}
									else
									{
										returnRes = (java.sql.Date)res;
									}
	
									return (T)returnRes;
								}
								else if(java.sql.Date.class.equals(cls))
								{
									if(res instanceof java.sql.Date)
									{
										return (T)res;
									}
	
									if(res instanceof Short)
									{
										returnRes = new java.sql.Date(((Short)res).shortValue());
									}
									else if(res instanceof Integer)
									{
										returnRes = new java.sql.Date(((Integer)res).intValue());
									}
									else if(res instanceof Long)
									{
										returnRes = new java.sql.Date(((Long)res).longValue());
									}
									else if(res instanceof Number)
									{
										returnRes = new java.sql.Date(((Number)res).longValue());
									}
									else if(res instanceof Date)
									{
										returnRes = new java.sql.Date(((Date)res).getTime());
									}
									else if(res instanceof String)
									{
										try
										{
											return (T)mapper.readValue((String)res, java.sql.Date.class);
										}
										catch(IOException e)
										{
											try
											{
												Date date = mapper.readValue((String)res, Date.class);
												return (T)new java.sql.Date(date.getTime());
											}
											catch(IOException e1)
											{
												try
												{
													return (T)java.sql.Date.valueOf((String)res);
												}
												catch(IllegalArgumentException e2)
												{
													try
													{
														Date date = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).parse((String)res);
														return (T)new java.sql.Date(date.getTime());
													}
													catch(Exception e3)
													{
														try
														{
															Date date = (new SimpleDateFormat("yyyy/MM/dd", Locale.US)).parse((String)res);
															return (T)new java.sql.Date(date.getTime());
														}
														catch(Exception e4)
														{
														}
													}
												}
											}
										}
	
										// As in the Date branch, a String that no parser accepts
										// ends in ClassCastException here.
										returnRes = (java.sql.Date)res;
									}
									else
									{
										returnRes = (java.sql.Date)res;
									}
	
									return (T)returnRes;
								}
								else if(Time.class.equals(cls))
								{
									if(res instanceof Time)
									{
										return (T)res;
									}
	
									if(res instanceof Short)
									{
										returnRes = new Time(((Short)res).shortValue());
									}
									else if(res instanceof Integer)
									{
										returnRes = new Time(((Integer)res).intValue());
									}
									else if(res instanceof Long)
									{
										returnRes = new Time(((Long)res).longValue());
									}
									else if(res instanceof Number)
									{
										returnRes = new Time(((Number)res).longValue());
									}
									else if(res instanceof Date)
									{
										returnRes = new Time(((Date)res).getTime());
									}
									else if(res instanceof String)
									{
										try
										{
											return (T)mapper.readValue((String)res, Time.class);
										}
										catch(IOException e)
										{
											try
											{
												Date date = mapper.readValue((String)res, Date.class);
												return (T)new Time(date.getTime());
											}
											catch(IOException e1)
											{
												try
												{
													return (T)Time.valueOf((String)res);
												}
												catch(IllegalArgumentException e2)
												{
													try
													{
														Date date = (new SimpleDateFormat("HH:mm:ss", Locale.US)).parse((String)res);
														return (T)new Time(date.getTime());
													}
													catch(Exception e3)
													{
														try
														{
															Date date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse((String)res);
															return (T)new Time(date.getTime());
														}
														catch(Exception e4)
														{
														}
													}
												}
											}
										}
	
										returnRes = (Time)res;
									}
									else
									{
										returnRes = (Time)res;
									}
	
									return (T)returnRes;
								}
								else if(Timestamp.class.equals(cls))
								{
									if(res instanceof Timestamp)
									{
										return (T)res;
									}
	
									if(res instanceof Short)
									{
										returnRes = new Timestamp(((Short)res).shortValue());
									}
									else if(res instanceof Integer)
									{
										returnRes = new Timestamp(((Integer)res).intValue());
									}
									else if(res instanceof Long)
									{
										returnRes = new Timestamp(((Long)res).longValue());
									}
									else if(res instanceof Number)
									{
										returnRes = new Timestamp(((Number)res).longValue());
									}
									else if(res instanceof Date)
									{
										returnRes = new Timestamp(((Date)res).getTime());
									}
									else if(res instanceof String)
									{
										try
										{
											return (T)mapper.readValue((String)res, Timestamp.class);
										}
										catch(IOException e)
										{
											try
											{
												Date date = mapper.readValue((String)res, Date.class);
												return (T)new Timestamp(date.getTime());
											}
											catch(IOException e1)
											{
												try
												{
													// toMilliFraction first forces the fraction to three
													// digits because SSS reads the digits as a count of
													// milliseconds: .5 would otherwise mean 5 ms, and
													// .123456 would add about two minutes.
													SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS", Locale.US);
													// These patterns read no zone from the text, so UTC
													// is fixed; a trailing Z is left unparsed and
													// ignored.
													format.setTimeZone(TimeZone.getTimeZone("UTC"));
													Date date = format.parse(toMilliFraction((String)res));
													return (T)new Timestamp(date.getTime());
												}
												catch(Exception e2)
												{
													try
													{
														SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SS", Locale.US);
														format.setTimeZone(TimeZone.getTimeZone("UTC"));
														Date date = format.parse((String)res);
														return (T)new Timestamp(date.getTime());
													}
													catch(Exception e3)
													{
														try
														{
															SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.S", Locale.US);
															format.setTimeZone(TimeZone.getTimeZone("UTC"));
															Date date = format.parse((String)res);
															return (T)new Timestamp(date.getTime());
														}
														catch(Exception e4)
														{
															try
															{
																SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US);
																format.setTimeZone(TimeZone.getTimeZone("UTC"));
																Date date = format.parse((String)res);
																return (T)new Timestamp(date.getTime());
															}
															catch(Exception e5)
															{
																try
																{
																	// Date.parse is the deprecated legacy parser; it
																	// returns epoch milliseconds or throws
																	// IllegalArgumentException, which the last catch
																	// absorbs.
																	return (T)new Timestamp(Date.parse((String)res));
																}
																catch(Exception e6)
																{
																}
															}
														}
													}
												}
											}
										}
	
										returnRes = (Timestamp)res;
									}
									else
									{
										returnRes = (Timestamp)res;
									}
	
									return (T)returnRes;
								}
								else if(Geometry.class.isAssignableFrom(cls))
								{
									if(res instanceof Geometry)
									{
										return (T)res;
									}
	
									try
									{
										return mapper.readValue(res.toString(), cls);
									}
									catch(Exception e)
									{
										throw new RuntimeException(e);
									}
								}
								else
								{
									// Covers String targets with non-String input and any unlisted
									// class; the cast is unchecked, so a non-String target fails
									// only where the caller uses the result.
									return (T)res.toString();
								}
							}
							else if(res instanceof Double)
							{
								return (T)res;
							}
							else
							{
								return (T)Double.valueOf(res.toString());
							}
						}
						else if(res instanceof Float)
						{
							return (T)res;
						}
						else
						{
							return (T)Float.valueOf(res.toString());
						}
					}
					else if(res instanceof Long)
					{
						return (T)res;
					}
					else
					{
						return (T)Long.valueOf(res.toString());
					}
				}
				else if(res instanceof Integer)
				{
					return (T)res;
				}
				else
				{
					// Parsing the string form means a Double 3.0 yields "3.0", which
					// Integer.valueOf rejects with NumberFormatException; decimal text is not
					// truncated.
					return (T)Integer.valueOf(res.toString());
				}
			}
			else if(res instanceof Short)
			{
				return (T)res;
			}
			else
			{
				return (T)Short.valueOf(res.toString());
			}
		}
		else if(res instanceof Boolean)
		{
			return (T)res;
		}
		else
		{
			// Boolean.valueOf gives true only for the text true in any letter case, so an Integer
			// 1 or the string "1" becomes false.
			return (T)Boolean.valueOf(res.toString());
		}
	}

	public static boolean isNonBooleanPrimitive(Object res)
	{
		// Reads res.getClass(), so a null argument throws NullPointerException.
		Class type = res.getClass();
		return type.isPrimitive() && !type.equals(Void.TYPE) && !type.equals(Boolean.TYPE);
	}

	/**
	 * Rewrites the fractional seconds of s as exactly three digits of milliseconds.
	 */
	private static String toMilliFraction(String s)
	{
		// Finds the first run of colon, digits, dot and digits, so in text ending 05:06:07.123456Z
		// only the fraction 123456 is captured.
		Matcher m = Pattern.compile(":\\d+\\.(\\d+)").matcher(s);
		// Pads with two zeros and keeps three digits: 5 becomes 500, 12 becomes 120, 123456
		// becomes 123; text with no match comes back unchanged.
		return m.find() ? s.substring(0, m.start(1)) + (m.group(1) + "00").substring(0, 3) + s.substring(m.end(1)) : s;
	}
}
