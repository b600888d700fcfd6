// Stand-in for the native library maxMatching that Blossom5matching (002_part) loads. The library
// it replaces wrapped Blossom V, outside code that no registry serves; this one hands the work on
// to Boost Graph's edmonds_maximum_cardinality_matching. The build of 002_part compiles it into
// 002_part/target/libmaxMatching.so.
#include <jni.h>

#include <vector>

#include <boost/graph/adjacency_list.hpp>
#include <boost/graph/max_cardinality_matching.hpp>

typedef boost::adjacency_list<boost::vecS, boost::vecS, boost::undirectedS> Graph;
typedef boost::graph_traits<Graph>::vertex_descriptor Vertex;

// edges holds two vertex numbers per edge, each from 0 to nodeNumber - 1. Returns the indices
// (from 0, into that edge list) of the edges of one maximum matching, one entry per matched edge.
// A vertex number outside that range throws IllegalArgumentException.
extern "C" JNIEXPORT jintArray JNICALL
Java_Blossom5matching_getMaximumMatching(JNIEnv *env, jobject, jint nodeNumber, jint edgeNumber, jintArray edges)
{
	std::vector<jint> ends(2 * edgeNumber);
	env->GetIntArrayRegion(edges, 0, 2 * edgeNumber, ends.data());
	for (jint end : ends)
		if (end < 0 || end >= nodeNumber)
		{
			env->ThrowNew(env->FindClass("java/lang/IllegalArgumentException"), "vertex number outside 0 to nodeNumber - 1");
			return nullptr;
		}
	Graph graph(nodeNumber);
	for (jint i = 0; i < edgeNumber; i++)
		boost::add_edge(ends[2 * i], ends[2 * i + 1], graph);
	std::vector<Vertex> mate(boost::num_vertices(graph));
	boost::edmonds_maximum_cardinality_matching(graph, &mate[0]);
	std::vector<jint> matched;
	for (jint i = 0; i < edgeNumber; i++)
	{
		Vertex u = ends[2 * i];
		Vertex v = ends[2 * i + 1];
		if (mate[u] == v)
		{
			matched.push_back(i);
			// A second edge between the same vertices is not taken again.
			mate[u] = mate[v] = boost::graph_traits<Graph>::null_vertex();
		}
	}
	jintArray result = env->NewIntArray(matched.size());
	env->SetIntArrayRegion(result, 0, matched.size(), matched.data());
	return result;
}
