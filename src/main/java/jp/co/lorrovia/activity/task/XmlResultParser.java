package jp.co.lorrovia.activity.task;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLレスポンスのパーサー
 * リクエスト先のURLを提供し、取得したXMLを解析して結果を保持する。
 */
public interface XmlResultParser<T> {

	/**
	 * リクエスト先のURLを取得する
	 * @return URL
	 */
	String getRequestUrl();

	/**
	 * レスポンスのXMLを解析する
	 * @param text レスポンスのXML
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	void parse(String text) throws IOException, XmlPullParserException;

	/**
	 * 解析結果を取得する
	 * @return 解析結果(未解析の場合はnull)
	 */
	T getValue();
}
