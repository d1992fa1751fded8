/*
 * Declares the persistence contract for one entity type T keyed by PK: create, update and delete,
 * lookups by id, example or data area, and paged queries that return PageInfo.
 */
package service.util.hibernate;

import java.io.Serializable;
import java.util.List;

public interface GenericDao<T, PK extends Serializable> {

  public void delete(T o);
  
  public void update(T o);

  public T findById(PK id);
  
  public PageInfo executePageInfo(PageInfo pageInfo);
  
  public void save(T object);

  public void saveOrUpdate(T object);
  
  public List<T> findByExample(T object);
  
  public List<T> findAll();

  public List<T> findByDataArea(String dataArea);
  
  public List<T> findByDataAreas(String[] dataAreas);
  
  public PageInfo splitByDataArea(String dataArea,int pageNum,int pageSize);
  
  public PageInfo splitByDataAreas(String[] dataAreas,int pageNum,int pageSize);
  
  public T findByIndentiyId(Integer id) ;

}
