package de.solmevex.remoteconf.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class provides utility methods for operations with Lists.
 */
public class ListUtils {
  public static <T> int[] mergeLists(List<T> target, List<T> elements, Comparator<T> comparator) {
		
		int targetCount = target.size();
		int elementCount = elements.size();
		
		int targetIndex = 0;
		int elementIndex = 0;
		
		List<T> result = new ArrayList<T>(targetCount + elementCount);
		List<T> newValues = new ArrayList<T>(elementCount);
		int[] indices = new int[elementCount];
		
		int indicesIndex = 0;
		
		// Sort the elements at first
		Collections.sort(elements, comparator);
		
		if (elementCount > 0) {			
			if (targetCount == 0) {
				result.addAll(elements);
				
				newValues.addAll(elements);
				ArrayHelper.fillWithSequence(indices, 0);				
			} else {									
				while (targetIndex < targetCount && elementIndex < elementCount) {					
					T targetElement = target.get(targetIndex);
					T element = elements.get(elementIndex);
					
					int relation = comparator.compare(targetElement, element);
					
					if (relation < 0) {
						// target element is smaller, advance in target
						result.add(targetElement);
						
						targetIndex++;
					} else if (relation == 0) {
						// Both are equal -- advance in both and take the new element
						result.add(element);
						
						targetIndex++;
						elementIndex++;																	
					} else {
						result.add(element);
						
						elementIndex++;
						newValues.add(element);
						
						indices[indicesIndex] = result.size() - 1;
						indicesIndex++;
					}					
				}
				
				while (targetIndex < targetCount) {
					T targetElement = target.get(targetIndex);
					
					result.add(targetElement);
					
					targetIndex++;
				}
				
				while (elementIndex < elementCount) {
					T element = elements.get(elementIndex);
					
					result.add(element);
					
					elementIndex++;					
					newValues.add(element);
					
					indices[indicesIndex] = result.size() - 1;
					indicesIndex++;					
				}
			}
		} else {
			result.addAll(target);
		}						
		
		// Write back
		target.clear();
		target.addAll(result);
		
		elements.clear();
		elements.addAll(newValues);
		
		return Arrays.copyOf(indices, newValues.size());
	}
  
  /**
   * Removes elements from a list.
   * @param target List in which elements shall be deleted.
   * @param elementsToRemove List of elements which shall be deleted from target List.
   * @param comparator Comparator needed to sort the lists.
   * @return int[] containing all the indixes of the removed elements
   */
  public static <T>int[] removeFromList(List<T> target, List<T> elementsToRemove, Comparator<T> comparator) {
    final int targetCount = target.size();
    final int elementCount = elementsToRemove.size();

    int targetIndex = 0;
    int elementIndex = 0;
    List<T> result = new ArrayList<T>(targetCount + elementCount);
    List<T> removedElements = new ArrayList<T>(elementCount);
    int[] indices = new int[elementCount];
    int indiceIndex = 0;

    Collections.sort(elementsToRemove, comparator);

    if (elementCount > 0) {
      if (targetCount > 0) {
        while (targetIndex < targetCount && elementIndex < elementCount) {
          T targetElement = target.get(targetIndex);
          T element = elementsToRemove.get(elementIndex);

          int relation = comparator.compare(targetElement, element);

          if (relation < 0) {
            // target element is smaller, advance in target
            result.add(targetElement);

            targetIndex++;
          } else if (relation == 0) {
            // Both are equal -- advance in both and set new values
            removedElements.add(element);
            indices[indiceIndex] = targetIndex;
            indiceIndex++;

            targetIndex++;
            elementIndex++;

          } else { //element is not in target -> check next element
            elementIndex++;

          }
        }// end while

        while (targetIndex < targetCount) {
          T targetElement = target.get(targetIndex);

          result.add(targetElement);

          targetIndex++;
        }
      }

    } else {
      result.addAll(target);
    }

    //write back
    target.clear();
    target.addAll(result);

    elementsToRemove.clear();
    elementsToRemove.addAll(removedElements);

    return Arrays.copyOf(indices, removedElements.size());
  }

}
