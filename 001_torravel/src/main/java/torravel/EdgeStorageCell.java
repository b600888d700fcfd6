package torravel;

/**
 * A class encapsulating a pair of edges. It is usually used to store
 * a pair of edge that should be added to a starting heuristic matching.
 * If attribute edge2 is sat on null then it is an instruction, that 
 * edge edge1 should be added to the matching.
 * 
 *
 * @param <E> edge class for an graph
 */
public class EdgeStorageCell<E> {

	/**
	 * edge1 is expected never to be null: toString dereferences it, and ToMatching rejects such a
	 * cell. There is no equals or hashCode, so equal pairs stay separate entries in a HashSet.
	 */
	private E edge1;
	private E edge2;
	
	EdgeStorageCell(E edge1, E edge2) {
		this.edge1 = edge1;
		this.edge2 = edge2;
	}
	EdgeStorageCell(E edge) {
		this.edge1 = edge;
		this.edge2 = null;
	}
	
	public E getEdge1() {
		return edge1;
	}

	public E getEdge2() {
		return edge2;
	}

	public void setEdge1(E edge1) {
		this.edge1 = edge1;
	}

	public void setEdge2(E edge2) {
		this.edge2 = edge2;
	}
	
	@Override
	public String toString() {
		if(edge2 == null) {
			StringBuilder sb = new StringBuilder("EdgesPair [").append(edge1.toString()).append(", null]");
			return sb.toString();
		}
		else {
			StringBuilder sb = new StringBuilder("EdgesPair [")
			.append(edge1.toString()).append(", ")
			.append(edge2.toString()).append("]");
		return sb.toString();
		}
	}	
}
