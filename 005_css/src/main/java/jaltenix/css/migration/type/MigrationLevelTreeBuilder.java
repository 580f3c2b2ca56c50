/*
 * Arranges a migration's levels into trees that follow a top-level step and its sub-steps. Levels
 * are sorted by sequence number once, and those whose step name equals the top step code become
 * roots. Each node takes as children the later levels, up to its next sibling's sequence number,
 * whose step name equals a sub-step code. The same windowing repeats inside each child's range.
 */
package jaltenix.css.migration.type;

import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MigrationLevelTreeBuilder {
   /**
    * Levels in ascending sequence order; every window computed during build filters this list.
    */
   private final List<MigrationLevel> mOrderedLevels;
   private final TopLevelBaseModuleStep mStepMetadata;

   /**
    * Represents a migration level in a hierarchical tree structure.
    * Each node corresponds to a migration level created for a specific step execution
    * and maintains parent-child relationships aligned with the step hierarchy.
    */
   public static class MigrationLevelTree {
      private MigrationLevel mNode;
      private final List<MigrationLevelTree> mChildren = new ArrayList<>();

      /**
       * @return The migration level associated with this tree node
       */
      public MigrationLevel getNode() {
         return mNode;
      }

      private void setNode(MigrationLevel pNode) {
         mNode = pNode;
      }

      /**
       * @return List of child migration level tree nodes
       */
      public List<MigrationLevelTree> getChildren() {
         return mChildren;
      }

      private void addChildren(List<MigrationLevelTree> pChildren) {
         mChildren.addAll(pChildren);
      }

      @Override
      public String toString() {
         StringBuilder buffer = new StringBuilder();
         buildTreeString(buffer, "\n", "");
         return buffer.toString();
      }

      /**
       * For root 1 with children 2 and 3, this writes a newline, then '1: A', '├── 2: B' and '└──
       * 3: B' on their own lines; each level passes a longer indent down to its children.
       */
      private void buildTreeString(StringBuilder buffer, String prefix, String childrenPrefix) {
         buffer.append(prefix)
               .append(mNode.getSequenceNo())
               .append(": ")
               .append(mNode.getStepName())
               .append('\n');

         for (int i = 0; i < mChildren.size(); i++) {
            MigrationLevelTree child = mChildren.get(i);
            boolean isLast = (i == mChildren.size() - 1);

            // The last child gets a corner and a blank indent; earlier ones get a tee and a bar,
            // so the line continues down to later siblings.
            if (isLast) {
               child.buildTreeString(buffer, childrenPrefix + "└── ", childrenPrefix + "    ");
            } else {
               child.buildTreeString(buffer, childrenPrefix + "├── ", childrenPrefix + "│   ");
            }
         }
      }
   }

   /**
    * Creates a new tree builder for the given migration and step metadata.
    * @param pMigrationObject The Migration with migration levels
    * @param pStepMetadata The top level step metadata
    */
   public MigrationLevelTreeBuilder(MigrationObject pMigrationObject, TopLevelBaseModuleStep pStepMetadata) {
      mStepMetadata = pStepMetadata;
      mOrderedLevels = new ArrayList<>(pMigrationObject.getMigrationLevels()
                                                       .stream()
                                                       .sorted(Comparator.comparingInt(MigrationLevel::getSequenceNo))
                                                       .toList());
   }

   /**
    * Builds the migration level tree structure based on the step metadata and sequence order.
    */
   public List<MigrationLevelTree> build() {
      // The returned list is unmodifiable, but the recursive build below fills in the children of
      // its nodes before it is returned.
      List<MigrationLevelTree> matchingLevels = mOrderedLevels.stream()
                                                              .filter(l -> l.getStepName().equals(mStepMetadata.getCode()))
                                                              .map(this::toTreeLevel)
                                                              .toList();

      build(mStepMetadata, matchingLevels, mOrderedLevels);
      return matchingLevels;
   }

   private MigrationLevelTree toTreeLevel(MigrationLevel pLevel) {
      MigrationLevelTree treeLevel = new MigrationLevelTree();
      treeLevel.setNode(pLevel);
      return treeLevel;
   }

   private void build(BaseModuleStep pModuleStep, List<MigrationLevelTree> pStepLevels, List<MigrationLevel> pLevelPool) {
      // Leaf steps end the recursion.
      if (FlexCommonUtils.isEmpty(pModuleStep.getSubSteps())) {
         return;
      }

      // Children are appended per sub-step in sub-step order, so a child list is grouped by
      // sub-step and sorted by sequence number only within a group.
      for (SubBaseModuleStep childStep : pModuleStep.getSubSteps()) {
         for (int i = 0; i < pStepLevels.size(); i++) {
            MigrationLevelTree level = pStepLevels.get(i);
            Integer seqNo = level.getNode().getSequenceNo();
            List<MigrationLevel> levelPool = pLevelPool;
            // Example: levels 1 A, 2 B, 3 B, 4 A and 5 B, with top step A and sub-step B, give
            // roots 1 and 4. Root 1 gets the window between 1 and 4 and children 2 and 3. Root 4,
            // being last, gets every later level in the pool, so its child is 5.
            if (i + 1 < pStepLevels.size()) {
               Integer nextSeqNo = pStepLevels.get(i + 1).getNode().getSequenceNo();
               // Strict bounds leave out levels that share a sibling's sequence number.
               levelPool = levelPool.stream()
                                    .filter(l -> l.getSequenceNo() > seqNo && l.getSequenceNo() < nextSeqNo)
                                    .toList();
            } else {
               levelPool = levelPool.stream()
                                    .filter(l -> l.getSequenceNo() > seqNo)
                                    .toList();
            }

            List<MigrationLevelTree> childTreeLevels = levelPool.stream()
                                                                .filter(l -> l.getStepName().equals(childStep.getCode()))
                                                                .map(this::toTreeLevel)
                                                                .toList();

            // Passing the narrowed pool keeps grandchildren inside this node's window.
            build(childStep, childTreeLevels, levelPool);

            level.addChildren(childTreeLevels);
         }
      }
   }
}
