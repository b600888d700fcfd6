package torravel;

import org.jgrapht.alg.interfaces.MatchingAlgorithm;

/**
 * A class encapsulating a matching and times for phases of computations.
 * This class is produced after matching computations is finished.
 * 
 *
 * @param <E> edge class for an graph
 */
public class MatchingAndComputationTimes<E> {
	
	/**
	 * After torravel this is the kernel matching plus the edges stored during the reductions.
	 */
	private MatchingAlgorithm.Matching<E> matching;
	/**
	 * Times are in seconds with millisecond resolution. The DRR and post-processing times are 0.0
	 * when no torravel was run.
	 */
	private double timeForDRR;
	private double timeForMatching;
	private double timeForPostprocessing;
	
	public MatchingAndComputationTimes(MatchingAlgorithm.Matching<E> matching, double timeForDRR, double timeForMatching,
			double timeForPostprocessing) {
		this.matching = matching;
		this.timeForDRR = timeForDRR;
		this.timeForMatching = timeForMatching;
		this.timeForPostprocessing = timeForPostprocessing;
	}

	public MatchingAlgorithm.Matching<E> getMatching() {
		return matching;
	}

	public double getTimeForDRR() {
		return timeForDRR;
	}

	public double getTimeForMatching() {
		return timeForMatching;
	}

	public double getTimeForPostprocessing() {
		return timeForPostprocessing;
	}

	public void setMatching(MatchingAlgorithm.Matching<E> matching) {
		this.matching = matching;
	}

	public void setTimeForDRR(double timeForDRR) {
		this.timeForDRR = timeForDRR;
	}

	public void setTimeForMatching(double timeForMatching) {
		this.timeForMatching = timeForMatching;
	}

	public void setTimeForPostprocessing(double timeForPostprocessing) {
		this.timeForPostprocessing = timeForPostprocessing;
	}	
}
