/*
 * Builds an HQL query string piece by piece: each add method grows one clause, joining with commas
 * or, for conditions, with and/or around parenthesized parts. getHql assembles the clauses in the
 * fixed order select, from, where, group by, order by, and leaves out any clause never added.
 */
package service.util.data;

public class HqlBuilder
{
  /**
   * Each clause field stays null until its first add, and null is what tells getHql to skip that
   * keyword.
   */
  private String selectPart = null;
  private String fromPart = null;
  private String wherePart = null;
  private String orderPart = null;
  private String groupPart = null;

  public HqlBuilder()
  {

  }

  /**
   * 使用　短名:表名 作为参数
   * 
   * @param part
   */
  public HqlBuilder(String part)
  {
    this.fromPart = part;
  }

  public void addSelect(String part)
  {
    if (this.selectPart == null)
    {
      this.selectPart = part;
    }
    else
    {
      selectPart += ("," + part);
    }
  }

  public void addFrom(String part)
  {
    if (this.fromPart == null)
    {
      this.fromPart = part;
    }
    else
    {
      fromPart += ("," + part);
    }
  }

  /**
   * The join condition is added only from the second table on; for example addLinkFrom("A a", "",
   * "") then addLinkFrom("B b", "a.id", "b.aid") gives " from A a,B b where  (a.id=b.aid)".
   */
  public void addLinkFrom(String part, String left, String right)
  {
    if (this.fromPart == null)
    {
      this.fromPart = part;
    }
    else
    {
      fromPart += ("," + part);
      this.addWhereAnd(left + "=" + right);
    }
  }

  public void addWhereAnd(String part)
  {
    if (this.wherePart == null)
    {
      this.wherePart = " (" + part + ")";
    }
    else
    {
      this.wherePart += (" and (" + part + ")");
    }
  }

  /**
   * Conditions are joined with no extra grouping, so and binds tighter: addWhereAnd("x=1"),
   * addWhereAnd("y=2"), addWhereOr("z=3") gives (x=1) and (y=2) or (z=3).
   */
  public void addWhereOr(String part)
  {
    if (this.wherePart == null)
    {
      this.wherePart = " (" + part + ")";
    }
    else
    {
      this.wherePart += (" or (" + part + ")");
    }
  }

  public void addOrder(String part)
  {
    if (this.orderPart == null)
    {
      this.orderPart = part;
    }
    else
    {
      this.orderPart += ("," + part);
    }
  }

  public void addGroup(String part)
  {
    if (this.groupPart == null)
    {
      this.groupPart = part;
    }
    else
    {
      this.groupPart += ("," + part);
    }
  }

  public String getHql()
  {
    StringBuffer hqlBuffer = new StringBuffer();
    if (selectPart != null)
    {
      hqlBuffer.append("select " + selectPart);
    }
    if (fromPart != null)
    {
      hqlBuffer.append(" from " + fromPart);
    }
    if (wherePart != null)
    {
      hqlBuffer.append(" where " + wherePart);
    }
    if (groupPart != null)
    {
      hqlBuffer.append(" group by " + groupPart);
    }
    if (orderPart != null)
    {
      hqlBuffer.append(" order by " + orderPart);
    }
    return hqlBuffer.toString();
  }
}
