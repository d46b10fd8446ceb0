/*
 * Lays a StringTree out on a two-dimensional grid indexed [depth][row]. toArray sizes the grid
 * from the deepest line level and the leaf count. The recursive overload then puts each child in
 * its depth column, on the row of its first leaf. getMaxLevel and countLeafs each walk the whole
 * tree and pass a one-element array through the recursion as a shared counter.
 */
package org.fensafen.xucker.tree;

public class TreeUtil {

	/**
	 * Stringtreeの構造を2次元のtree配列に詰めて返す
	 * [level][num]になる　ので　tree[level]で数はint[num]-1でとれる。
	 * @param rootTree
	 * @return stringTreeにの構造がtree[level][num]に変換される
	 */
	public static StringTree[][] toArray(StringTree rootTree){
		int x = getMaxLevel(rootTree);
		int y = countLeafs(rootTree);

		System.out.println("count:"+x+","+y);

		StringTree [][] array = new StringTree[x+1][y];
		toArray(rootTree,array,0,0);
		return array;
	}

	public static void toArray(StringTree tree,StringTree[][] array,int x,int y){
		int posx = x;
		int posy = y;
		for(int i=0;i<tree.countChildren();i++){
			System.out.println(tree.getTitle()+","+posx+","+posy+"");
			array[posx][posy] = tree.getStringTreeAt(i);
			toArray(tree.getStringTreeAt(i),array,posx+1,posy);
			// The next sibling starts below every leaf of this one; for example, a child with two
			// leaves placed at row 0 puts its next sibling at row 2.
			posy+=Math.max(1,countLeafs(tree.getStringTreeAt(i)));
		}
	}
	
	
	
	/**
	 * tree内の深度の最大値を返す
	 * @param rootTree
	 * @return 深度
	 */
	public static int getMaxLevel(StringTree rootTree){
		int[] max = new int[1];
		max[0]=0;
		getMaxLevel(rootTree,max);
		return max[0];
	}
	private static void getMaxLevel(StringTree tree,int[] max){
		if(tree.getLevel()>max[0]){
			max[0]=tree.getLevel();
		}
		for(int i=0;i<tree.countChildren();i++){
			getMaxLevel(tree.getStringTreeAt(i),max);
		}		
	}

	/**
	 * countLeafs とは　末端となるStringtreeの数です　つまり　countChildren()==0で示される数です
	 * @param rootTree
	 * @return　末端となるStringtreeの数
	 */
	public static int countLeafs(StringTree rootTree){
		int[] current = new int[1];
		current[0]=0;
		countLeafs(rootTree,current);
		return current[0];
	}	
	private static void countLeafs(StringTree tree,int[] current){
		if(tree.countChildren()>0){
			for(int i=0;i<tree.countChildren();i++){
				countLeafs(tree.getStringTreeAt(i),current);
			}
		}else{
			current[0]++;
		}
	}
	
}
