/*
 * Runs one SQL query and turns its result into XML bytes: a root element, one child element per
 * row, and inside each row one element per column holding its text. Settings made through the
 * alias and hide methods are read only by toXmlBytes, so they must be set before it is called.
 * Column names are matched without regard to case, because both the stored names and the looked-up
 * names are lowercased. getValue chooses how each column is read from its JDBC type.
 */
package service.util.data;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/*
 * 根据sql生成XML
 * 能自定义结果标签、行标签、字段标签
 */
public class SqlConvert
{
  private Connection conn = null;
  private String sql = null;
  /**
   * Keys are lowercased column names; values are the element names written in their place.
   */
  private Map<String, String> fieldAliasMap = new HashMap<String, String>();
  private List<String> fieldHideList = new Vector<String>();
  private String resultAlias = "rows";
  private String rowAlias = "row";

  public SqlConvert(Connection conn, String sql)
  {
    this.conn = conn;
    this.sql = sql;
  }

  public void aliasResult(String resultName)
  {
    this.resultAlias = resultName;
  }

  public void aliasRow(String rowName)
  {
    this.rowAlias = rowName;
  }

  public void aliasField(String fieldName, String newName)
  {
    this.fieldAliasMap.put(fieldName.toLowerCase(), newName);
  }

  public void hideField(String fieldName)
  {
    this.fieldHideList.add(fieldName.toLowerCase());
  }

  /**
   * Returns null for null columns and for DISTINCT, STRUCT and REF types, and toXmlBytes then
   * writes no element for that column.
   */
  public String getValue(ResultSet rs, int columnIndex, int type) throws Exception
  {
    String result = null;
    switch (type)
    {
      case java.sql.Types.LONGVARBINARY:
      case java.sql.Types.VARBINARY:
      case java.sql.Types.BINARY:
      case java.sql.Types.BLOB:
        // Binary columns are read as bytes and returned as Base64 text so they fit in an XML text
        // node; a null column stays null.
        byte[] bytes = rs.getBytes(columnIndex);
        if (bytes != null)
        {
          // 每76个字符换行(系统换行符), 最后一行满57字节时末尾也带换行
          String lineSeparator = System.getProperty("line.separator");
          result = Base64.getMimeEncoder(76, lineSeparator.getBytes()).encodeToString(bytes);
          // 57 bytes encode to exactly 76 Base64 characters, so 57 bytes give one full line plus a
          // trailing separator, while 58 bytes give two lines with none at the end.
          if (bytes.length > 0 && bytes.length % 57 == 0)
            result += lineSeparator;
        }
        break;
      case java.sql.Types.DISTINCT:
      case java.sql.Types.STRUCT:
      case java.sql.Types.REF:
        result = null;// 暂不支持
        break;
      case java.sql.Types.ARRAY:
      case java.sql.Types.CLOB:
        // Array and character large-object columns are read as text, like the other columns.
      default:
        result = rs.getString(columnIndex);
    }
    return result;
  }

  public byte[] toXmlBytes() throws Exception
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
    try
    {
      st = conn.prepareStatement(sql);
      rs = st.executeQuery();
      Document doc = DocumentFactory.getInstance().createDocument();
      Element rsElement = doc.addElement(resultAlias);
      ResultSetMetaData metaData = rs.getMetaData();
      int count = metaData.getColumnCount();
      // Element names are worked out once per query: the alias if one was registered for the
      // column, else the column name as the driver reports it.
      String[] fieldNames = new String[count];
      String fieldName = null;
      for (int i = 1; i <= count; i++)
      {
        fieldName = metaData.getColumnName(i);
        fieldNames[i - 1] = fieldName;
        if (fieldAliasMap.containsKey(fieldName.toLowerCase()))
        {
          fieldNames[i - 1] = fieldAliasMap.get(fieldName.toLowerCase());
        }
      }
      while (rs.next())
      {
        Element row = rsElement.addElement(rowAlias);
        for (int i = 1; i <= count; i++)
        {
          // Hiding is checked against the original column name, not its alias.
          if (fieldHideList.contains(metaData.getColumnName(i).toLowerCase()))
          {
            continue;
          }
          String value = this.getValue(rs, i, metaData.getColumnType(i));
          if (value != null)
          {
            // A null value leaves its element out of the row, so readers must treat a missing
            // element as null.
            row.addElement(fieldNames[i - 1]).setText(value);
          }
        }
      }
      OutputFormat format = OutputFormat.createPrettyPrint();
      // The XML declaration names gbk and the writer encodes the bytes in it, so callers must
      // decode them as gbk.
      format.setEncoding("gbk");
      XMLWriter writer = new XMLWriter(byteOutStream, format);
      writer.write(doc);
      writer.close();
    }
    catch (Exception ex)
    {
      // The exception goes on to the caller, which gets no partial bytes.
      ex.printStackTrace();
      throw ex;
    }
    finally
    {
      // Closed on every path, errors included.
      if (rs != null)
        rs.close();
      if (st != null)
        st.close();
    }
    return byteOutStream.toByteArray();
  }
}
