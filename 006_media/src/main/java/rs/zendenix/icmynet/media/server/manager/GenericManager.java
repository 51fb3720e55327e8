package rs.zendenix.icmynet.media.server.manager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.model.media.OrderableEntity;

/**
 * Each public method opens a fresh EntityManager and closes it in finally, so returned entities
 * are detached; methods are synchronized because they all share the single _em field.
 */
public class GenericManager<T> {

	private EntityManager _em;
	
	/**
	 * Executes select query that returns list of entities.
	 * @param namedQuery Name of named query that selects entities.
	 * @return Result list of entities.
	 */
	public synchronized List<T> findAllByNamedQuery(String namedQuery){
		try{
			initEntityManager();
		
			List<T> list = _em.createNamedQuery(namedQuery).getResultList();
			list = JpaUtils.removeProxiesFor(list);
			
			return list;
		}finally{
			closeEntityManager();
		}
	}
	
	/**
	 * Removes specified entity from database.
	 * @param entity Entity to remove.
	 */
	public synchronized void removeEntity(T entity){
		if(entity == null)
			return;
		
		try{
			initEntityManager();
			_em.getTransaction().begin();
			
			// Merging first attaches a detached entity; remove on a detached instance would be
			// rejected by JPA.
			entity = _em.merge(entity);
			
			_em.remove(entity);
			_em.getTransaction().commit();
		}finally{
			closeEntityManager();
		}
	}
	
	/**
	 * Removes specified entity from database.
	 * @param className Entity class.
	 * @param id Entity ID
	 */
	public synchronized void removeEntity(Class<T> className, long id){
		try{
			initEntityManager();
			_em.getTransaction().begin();
			// Throws EntityNotFoundException when no row has this id; the open transaction is
			// rolled back by close.
			T entity = _em.find(className, id);
			if(entity == null)
				throw new EntityNotFoundException("Entity with specified ID does not exist.");
			
			_em.remove(entity);
			_em.flush();
			_em.getTransaction().commit();
		}finally{
			closeEntityManager();
		}
	}
	
	/**
	 * Saves or updates specified entity in database.
	 * @param entity Entity to persist of update.
	 * @param persist Save entity as new.
	 * @return Saved or Updated entity.
	 */
	public synchronized T saveOrUpdateEnity(T entity, boolean persist){
		if(entity == null)
			return null;
		
		try{
			initEntityManager();
			_em.getTransaction().begin();
			// With persist true the given instance itself becomes managed; otherwise merge returns
			// a managed copy, which is what gets returned.
			if(persist)
				_em.persist(entity);
			else
				entity = _em.merge(entity);
			
			_em.flush();
			_em.getTransaction().commit();
			
			return JpaUtils.removeProxiesFor(entity);
		}finally{
			closeEntityManager();
		}
	}

	/**
	 * Swap ordering of media flows.
	 * @param entity1 First flow.
	 * @param entity2 Second flow.
	 * @return Array with swaped entities.
	 */
	public synchronized MediaApplication [] swapOrder(T entity1, T entity2){
		try{
			initEntityManager();
			_em.getTransaction().begin();
			// A non-OrderableEntity fails here with ClassCastException, rethrown below as
			// IllegalArgumentException; results are also cast to MediaApplication, so other
			// OrderableEntity types fail the same way.
			OrderableEntity m1 = (OrderableEntity) _em.merge(entity1);
			 OrderableEntity m2 = (OrderableEntity) _em.merge(entity2);
			 
			 // Keep the first value before overwriting, e.g. orderings 2 and 5 become 5 and 2.
			 int m1_ordering = m1.getOrdering();
			 m1.setOrdering(m2.getOrdering());
			 m2.setOrdering(m1_ordering);
			
			 _em.flush();
			_em.getTransaction().commit();
			
			return new MediaApplication [] { (MediaApplication) JpaUtils.removeProxiesFor(m1), (MediaApplication) JpaUtils.removeProxiesFor(m2) };
		}catch(ClassCastException ex){
			throw new IllegalArgumentException("Entity must instance of OrderableEntity.", ex);
		}finally{
			closeEntityManager();
		}
	}
	
	private EntityManager initEntityManager(){
		if(_em == null)
			_em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		
		return _em;
	}
	
	/**
	 * Resetting _em to null makes the next initEntityManager create a new manager instead of
	 * reusing a closed one.
	 */
	private void closeEntityManager(){
		if(_em != null && _em.isOpen()){
			try{
				if(_em.getTransaction().isActive())
					_em.getTransaction().rollback();
			}finally{
				_em.close();
				_em = null;
			}
		}
	}
}
